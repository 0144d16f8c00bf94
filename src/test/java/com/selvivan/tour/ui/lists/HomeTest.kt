/*
 * Drives the home screen of GeophonMainActivity under Robolectric against the test server. It
 * checks the tour grid for the device's location, for the fallback when location is declined, and
 * for an incoming voucher link. The helpers find the SwipeRefreshLayout inside the fragment tagged
 * mainTourList and fire its refresh listener directly, because no touch gesture is simulated.
 * Every check polls with waitAdvancing until the shown titles match, so assertions run only after
 * asynchronous loading has settled.
 */
package com.selvivan.tour.ui.lists

import android.app.Application
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selvivan.TestApplication
import com.selvivan.common.AppVariant
import com.selvivan.common.PreferencesStore
import com.selvivan.linkIntent
import com.selvivan.geophon.GeophonMainActivity
import com.selvivan.waitAdvancing
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/** Job 2: the home grid of GeophonMainActivity. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** What the pull gesture ends in: the layout shows its spinner and calls its listener. */
    private fun swipeLayout(home: GeophonMainActivity) =
        (home.supportFragmentManager.findFragmentByTag("mainTourList") as MainActivityTourListFragment).binding.swipeRefresh

    private fun pullToRefresh(home: GeophonMainActivity) {
        val swipe = swipeLayout(home)
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection. Setting isRefreshing first reproduces the state a real pull leaves
        // behind, so the final assertion proves the reload path turns the spinner off.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        swipe.isRefreshing = true
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun gridShowsToursNearTheDeviceAndPullReloadsForTheNewPlace() {
        TestApplication.setDeviceLocation(app, 52.5163, 13.3777)
        val home = Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get()
        waitAdvancing("tours near Pariser Platz") { shownTitles(home) == listOf(MITTE, KREUZBERG) }

        // The device is moved before the pull, so the reload must query the new place. The list
        // changing from the two tours of the first place to HAMBURG alone shows the refresh used
        // the fresh coordinates.
        TestApplication.setDeviceLocation(app, 53.5456, 9.97)
        pullToRefresh(home)
        waitAdvancing("tours near the Landungsbrücken") { shownTitles(home) == listOf(HAMBURG) }
        assertEquals(false, swipeLayout(home).isRefreshing)
    }

    @Test
    fun withoutLocationTheGridShowsPopularTours() {
        val home = Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get()
        // the app asks for location; the user declines
        declineLocationRequest(home)
        // the tours with a photo, from all cities
        waitAdvancing("popular tours") { shownTitles(home).toSet() == setOf(HAMBURG, MITTE, KREUZBERG) }
    }

    @Test
    fun voucherLinkOpensTheServersVoucherPageWithAppIdAndCode() {
        val link = linkIntent("https://tour-app.example/voucherAppId?code=SOMMER%2024")
        assertEquals(GeophonMainActivity::class.java.name, link.component!!.className)
        Robolectric.buildActivity(GeophonMainActivity::class.java, link).setup()
        val appId = URLEncoder.encode(PreferencesStore.getInstance(app).loginData.appUserId, "UTF-8")
        // Drains every activity started through the application, so the assertion sees all of
        // them. Exactly one view of the voucher page is expected. The code is decoded from the
        // link and encoded again in form style by URLEncoder, so its escaped space comes out as a
        // plus.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.mapNotNull { it.dataString }.toList()
        assertEquals(listOf("${TestApplication.server.baseUrl()}/voucher?appVariant=${AppVariant.create(app).appVariantName}&appId=$appId&code=SOMMER+24"), opened)
    }
}
