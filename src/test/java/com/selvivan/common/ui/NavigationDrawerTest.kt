/*
 * Checks the home screen's navigation drawer in GeophonMainActivity: which entries it lists when
 * logged out and when logged in, what each entry starts, and when it opens by itself. Titles are
 * read from the NavigationDrawerFragment's items together with its drawerState. Entries are tapped
 * by position in the drawer's ListView, with the header views added to that position. Login state
 * lives in the shared PreferencesStore, so the @After step logs out and one test's login can't
 * reach the next.
 */
package com.selvivan.common.ui

import android.app.Application
import android.content.Intent
import androidx.core.view.GravityCompat
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.common.AppVariant
import com.selvivan.common.PreferencesStore
import com.selvivan.geophon.GeophonMainActivity
import com.selvivan.idleMain
import com.selvivan.tour.ui.lists.ListType
import com.selvivan.tour.ui.lists.TourListActivity
import com.selvivan.tour.ui.lists.HAMBURG
import com.selvivan.tour.ui.lists.MITTE
import com.selvivan.tour.ui.lists.shownTitles
import com.selvivan.waitAdvancing
import com.selvivan.user.UserId
import com.selvivan.user.ui.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas

/** Jobs 2 and 3: the navigation drawer of the home screen. */
@RunWith(RobolectricTestRunner::class)
class NavigationDrawerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val preferences get() = PreferencesStore.getInstance(app)

    private fun home(): GeophonMainActivity {
        // The device location is set before the activity is built, so the home screen starts with
        // a known position.
        TestApplication.setDeviceLocation(app, 52.5163, 13.3777)
        return Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get().also { idleMain() }
    }

    private fun drawer(activity: BaseActivity) =
        activity.supportFragmentManager.findFragmentByTag("navigationDrawerFragment") as NavigationDrawerFragment

    /**
     * Each title is computed from drawerState as well as from the item, which is how the account
     * header can show the user name once logged in.
     */
    private fun titles(activity: BaseActivity) = drawer(activity).let { d -> d.drawerItems.map { it.title(d.drawerState) } }

    /** Taps the entry with the given title and returns what it started. */
    private fun tap(activity: BaseActivity, title: String): Intent? {
        // Drains every started intent already queued, so the intent returned at the end was
        // started by this tap and not by an earlier one.
        while (shadowOf(app).nextStartedActivity != null) Unit
        val list = drawer(activity).binding.drawerList
        val index = titles(activity).indexOf(title)
        assertTrue("drawer entry $title", index >= 0)
        // Header views shift adapter positions, so entry index i is clicked at i +
        // headerViewsCount; with one header, entry 3 is clicked at position 4. The id passed is
        // the plain index.
        list.performItemClick(null, index + list.headerViewsCount, index.toLong())
        idleMain()
        // Null if the tap started nothing.
        return shadowOf(app).nextStartedActivity
    }

    private fun s(id: Int) = app.getString(id)

    @After
    fun logOut() {
        // Runs after every test, including the one that logs in partway through, so the next test
        // starts logged out.
        preferences.removeLoginData(false)
        idleMain()
    }

    @Test
    fun itemsShownByVariantAndLoginOpenTheirScreens() {
        preferences.removeLoginData(false)
        val home = home()
        val copyright = AppVariant.create(app).copyright()
        assertEquals(listOf(
            s(R.string.drawer_section_guides), s(R.string.drawer_guides_all), s(R.string.drawer_guides_near), s(R.string.drawer_guides_popular),
            s(R.string.drawer_guides_new), s(R.string.drawer_guides_last_viewed), s(R.string.drawer_guides_liked), s(R.string.drawer_guides_downloaded),
            s(R.string.drawer_section_account), s(R.string.home_login),
            s(R.string.drawer_sections_actions), s(R.string.preferences_title), s(R.string.drawer_actions_feedback),
            s(R.string.drawer_actions_rate_app), s(R.string.drawer_actions_share),
            s(R.string.drawer_section_info), s(R.string.home_about), s(R.string.common_faq), s(R.string.drawer_info_website),
            copyright, s(R.string.drawer_info_facebook)), titles(home))

        // Taps a list entry, asserts that it opened TourListActivity and returns the list type
        // extra; the !! fails the test if the tap started nothing.
        fun list(title: String) = tap(home, title)!!.let {
            assertEquals(TourListActivity::class.java.name, it.component!!.className)
            it.getStringExtra(ListType.PARAMETER_NAME)
        }
        assertEquals("ALL_TOURS", list(s(R.string.drawer_guides_all)))
        assertEquals("POPULAR_TOURS", list(s(R.string.drawer_guides_popular)))
        assertEquals("NEWEST_TOURS", list(s(R.string.drawer_guides_new)))
        assertEquals("LAST_VIEWED", list(s(R.string.drawer_guides_last_viewed)))
        assertEquals("LIKED_TOURS", list(s(R.string.drawer_guides_liked)))
        assertEquals("DOWNLOADED_TOURS", list(s(R.string.drawer_guides_downloaded)))
        assertEquals(LoginActivity::class.java.name, tap(home, s(R.string.home_login))!!.component!!.className)
        assertEquals(PreferencesActivity::class.java.name, tap(home, s(R.string.preferences_title))!!.component!!.className)
        assertEquals(FeedbackActivity::class.java.name, tap(home, s(R.string.drawer_actions_feedback))!!.component!!.className)
        assertEquals(s(R.string.website_link), tap(home, s(R.string.drawer_info_website))!!.dataString)
        assertEquals(s(R.string.website_link), tap(home, copyright)!!.dataString)
        assertEquals("https://www.facebook.com/sample.page", tap(home, s(R.string.drawer_info_facebook))!!.dataString)

        // logged in: the account is named after the user and offers logout and own tours instead of login
        preferences.storeLoginData("anna", "geheim123", UserId("user1"), null)
        idleMain()
        // A new activity is built after login, so its drawer starts from the stored login.
        val loggedIn = home()
        // subList(8, 11) covers positions 8, 9 and 10. Logged out, these held the account header,
        // the login entry and the actions header. Logged in, the header shows the user name,
        // followed by logout and own tours.
        assertEquals(listOf("anna", s(R.string.login_logout), s(R.string.home_own_guides)), titles(loggedIn).subList(8, 11))
        // The intent the tap returned is passed to buildActivity, so the list opens with the list
        // type that the drawer entry chose.
        val ownTours = Robolectric.buildActivity(TourListActivity::class.java, tap(loggedIn, s(R.string.home_own_guides))).setup().get()
        waitAdvancing("own tours") { shownTitles(ownTours) == listOf(MITTE, HAMBURG) }
    }

    /** Whether the drawer is open within 2 s of the start; frames are drawn, so its slide runs. */
    private fun drawerOpensOnStart(): Boolean {
        val home = home()
        val root = home.window.decorView
        // Drawing needs a bitmap of at least 1×1; before layout the decor view can report a width
        // or height of 0, which coerceAtLeast raises to 1.
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        // 25 steps of 100 ms of looper time make the 2 s window; the check follows each draw, so
        // the method returns true on the first step where the drawer reports open.
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            root.draw(canvas)
            if (home.drawerLayout!!.isDrawerOpen(GravityCompat.START)) return true
        }
        return false
    }

    @Test
    fun drawerOpensOnlyOnTheFirstStartOfAUserWhoChoseHowToLogIn() {
        // Removes the stored flag directly, so the test starts as a first start whatever earlier
        // tests did.
        preferences.prefs.edit().remove("startscreenSeen").commit()
        preferences.removeLoginData(false)
        // a new user first meets the login choice, not the drawer
        assertFalse(drawerOpensOnStart())
        // After a start that showed the login choice the flag still reads as first time, so the
        // drawer's first opening is still to come.
        assertTrue(preferences.isStartScreenSeenForTheFirstTime())

        // Choosing to go on without login is what lets the drawer open on the next start.
        preferences.setNoLoginWanted()
        assertTrue(drawerOpensOnStart())
        // That opening used up the first start, so the third start keeps the drawer closed.
        assertFalse(preferences.isStartScreenSeenForTheFirstTime())
        assertFalse(drawerOpensOnStart())
    }
}
