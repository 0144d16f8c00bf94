/*
 * Shares helpers across the list tests in this package and checks TourListActivity for each
 * ListType against the test server. shownTitles and shownView walk the visible view tree of an
 * activity. declineLocationRequest answers the pending permission request with denials, and
 * openStartedList launches from a FeedbackActivity and builds the TourListActivity it starts. The
 * tests cover the near list's sort and radius spinners, its stations tab and map item, the
 * server-backed lists under different logins, the history-backed last viewed list and the
 * downloaded list read from the database. Each test restores shared state in finally blocks.
 */
package com.selvivan.tour.ui.lists

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.selvivan.R
import com.selvivan.common.PreferencesStore
import com.selvivan.common.ui.FeedbackActivity
import com.selvivan.geodata.GeoPoint
import com.selvivan.http.ApiCallSuccess
import com.selvivan.map.ui.MapActivity
import com.selvivan.tour.NearToursListRadius
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.TourHistory
import com.selvivan.tour.TourId
import com.selvivan.tour.TourListSortOrder
import com.selvivan.tour.TourPointHistory
import com.selvivan.tour.TourPointId
import com.selvivan.user.UserId
import com.selvivan.idleMain
import com.selvivan.waitAdvancing
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Tour titles the test server returns, used by the tests in this package to compare list contents.
 */
internal const val MITTE = "Durch die historische Mitte"
internal const val KREUZBERG = "Kreuzberger Kiezgeschichten"
internal const val HAMBURG = "Speicher, Schiffe, Möwen"
internal const val MUENCHEN = "Rund um den Marienplatz"

/**
 * The row titles (R.id.title) of the lists the activity shows, in list order; each list is laid
 * out at full height first, and of a pager only the current page counts.
 */
internal fun shownTitles(activity: Activity): List<String> {
    val titles = mutableListOf<String>()
    fun visit(view: View) {
        when {
            !view.isShown -> Unit
            // Only the page at currentItem is visited, through the pager's inner RecyclerView. A
            // page that is not bound yet has no holder and adds nothing.
            view is ViewPager2 -> ((view.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(view.currentItem)?.itemView)?.let { visit(it) }
            view is RecyclerView -> {
                // Measuring and laying out at exactly 1080 by 20000 pixels gives room for a short
                // list to bind every row, so rows below the screen are counted too.
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
                view.layout(0, 0, 1080, 20000)
                for (i in 0 until view.childCount)
                    // Titles are read from direct child rows only. A row without an R.id.title
                    // view, or with a hidden one, is skipped.
                    view.getChildAt(i).findViewById<TextView>(R.id.title)?.takeIf { it.isShown }?.let { titles += it.text.toString() }
            }
            view is ViewGroup -> for (i in 0 until view.childCount) visit(view.getChildAt(i))
        }
    }
    visit(activity.window.decorView)
    return titles
}

/**
 * Depth-first search of shown views for the first instance of type. The !! makes a missing view
 * fail the test with a NullPointerException.
 */
internal fun <V : View> shownView(activity: Activity, type: Class<V>): V {
    fun find(view: View): V? = when {
        !view.isShown -> null
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    return find(activity.window.decorView)!!
}

/** The user declines the location request the activity has just made, as the system reports it. */
internal fun declineLocationRequest(activity: Activity) {
    idleMain()
    // Takes the permission request the activity started for a result; the assertion requires fine
    // location to be among its names.
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
    assertTrue(names.contains(Manifest.permission.ACCESS_FINE_LOCATION))
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_DENIED }))
    idleMain()
}

/** Runs start from a screen the user is on and launches the TourListActivity it starts. */
internal fun openStartedList(app: Application, start: (Activity) -> Unit): TourListActivity {
    // FeedbackActivity serves only as a plain screen to launch from; the launch call must start
    // TourListActivity or the assertion fails.
    start(Robolectric.buildActivity(FeedbackActivity::class.java).setup().get())
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(TourListActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(TourListActivity::class.java, intent).setup().get()
}

/** Job 4: TourListActivity by ListType, against the API replacement. */
@RunWith(RobolectricTestRunner::class)
class TourListActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val preferences get() = PreferencesStore.getInstance(app)

    /**
     * Selecting a tab switches the pager page, and shownTitles then reads only that page.
     */
    private fun selectTab(list: Activity, position: Int) = list.findViewById<TabLayout>(R.id.tab_layout).getTabAt(position)!!.select()

    @Test
    fun nearToursTabsFollowTheSpinnersAndOpenTheMap() {
        val list = openStartedList(app) { TourListActivity.showNearTours(it, GeoPoint(52.5163, 13.3777), NearGuidesReferencePoint.CURRENT_LOCATION) }
        waitAdvancing("tours near Pariser Platz") { shownTitles(list).toSet() == setOf(MITTE, KREUZBERG) }
        val header = shownView(list, NearToursHeaderView::class.java)
        assertEquals(app.getString(R.string.nearby_guides_from_current_position), header.binding.fromWhere.text.toString())
        // The radius spinner starts at 30 km.
        assertEquals("30 km", header.binding.radius.selectedItem)

        // Spinner positions follow the enum ordinals, so setSelection with an ordinal picks that
        // sort order or radius.
        header.binding.sorting.setSelection(TourListSortOrder.Newest.ordinal)
        waitAdvancing("newest first") { shownTitles(list) == listOf(KREUZBERG, MITTE) }
        header.binding.sorting.setSelection(TourListSortOrder.Distance.ordinal)
        waitAdvancing("nearest first") { shownTitles(list) == listOf(MITTE, KREUZBERG) }
        header.binding.radius.setSelection(NearToursListRadius.R1000.ordinal)
        // At the R1000 radius all four served tours come back, still nearest first.
        waitAdvancing("all within 1000 km") { shownTitles(list) == listOf(MITTE, KREUZBERG, HAMBURG, MUENCHEN) }

        selectTab(list, 1)
        // Only the first three station rows are compared.
        waitAdvancing("stations near Pariser Platz") { shownTitles(list).take(3) == listOf("1. Am Pariser Platz", "2. Unter den Linden", "3. Museumsinsel") }

        assertTrue(list.mapMenuItem!!.isVisible)
        // The map item starts MapActivity at the list's reference point, passed as latitude and
        // longitude extras.
        shadowOf(list).clickMenuItem(R.id.common_menu_map)
        val map = shadowOf(app).nextStartedActivity
        assertEquals(MapActivity::class.java.name, map.component!!.className)
        assertEquals(52.5163, map.getDoubleExtra("latitude", 0.0), 1e-9)
        assertEquals(13.3777, map.getDoubleExtra("longitude", 0.0), 1e-9)
    }

    @Test
    fun newestPopularOwnAndLikedLists() {
        // Opens the list for one type, checks its title and that no map item is visible, then
        // returns the first non-empty title list.
        fun titles(type: ListType): List<String> {
            val list = openStartedList(app) { TourListActivity.show(it, type) }
            assertEquals(app.getString(type.titleId), list.title.toString())
            assertTrue(list.mapMenuItem?.isVisible != true)
            var titles = emptyList<String>()
            waitAdvancing("$type") { titles = shownTitles(list); titles.isNotEmpty() }
            return titles
        }
        assertEquals(listOf(MUENCHEN, KREUZBERG, MITTE, HAMBURG), titles(ListType.NEWEST_TOURS))
        assertEquals(setOf(MUENCHEN, KREUZBERG, MITTE, HAMBURG), titles(ListType.POPULAR_TOURS).toSet())
        // The two stored logins decide whose own tours and liked tours the server returns. The
        // login is removed in finally, so later tests start logged out.
        try {
            preferences.storeLoginData("anna", "geheim123", UserId("user1"), null)
            assertEquals(listOf(MITTE, HAMBURG), titles(ListType.MY_TOURS))
            preferences.storeLoginData("bernd", "fahrrad42", UserId("user2"), null)
            assertEquals(listOf(MITTE), titles(ListType.LIKED_TOURS))
        } finally {
            preferences.removeLoginData(false)
            idleMain()
        }
    }

    @Test
    fun lastViewedToursAndStationsComeFromTheHistory() {
        // Both histories are cleared before and after the test, so only the ids added here are
        // listed. Each list expects the reverse of the order of adding.
        TourHistory.clear(app)
        TourPointHistory.clear(app)
        try {
            TourHistory.addTour(TourId("hamburgHafen"), app)
            TourHistory.addTour(TourId("berlinKreuzberg"), app)
            TourPointHistory.addPoint(TourPointId("muenchenAltstadt2"), app)
            TourPointHistory.addPoint(TourPointId("berlinMitte3"), app)
            val list = openStartedList(app) { TourListActivity.show(it, ListType.LAST_VIEWED) }
            waitAdvancing("viewed tours, last first") { shownTitles(list) == listOf(KREUZBERG, HAMBURG) }
            selectTab(list, 1)
            waitAdvancing("viewed stations, last first") { shownTitles(list) == listOf("3. Museumsinsel", "2. Viktualienmarkt") }
        } finally {
            TourHistory.clear(app)
            TourPointHistory.clear(app)
        }
    }

    @Test
    fun downloadedToursComeFromTheDatabase() {
        val ids = listOf("hamburgHafen", "muenchenAltstadt", "berlinMitte").map { TourId(it) }
        runBlocking {
            for (id in ids) {
                val tour = (preferences.apiAccess.loadTourData(id, null) as ApiCallSuccess).value
                // berlinMitte is only kept in the database as a cache, not downloaded
                PersistentTourData.saveOrUpdate(tour, id.value != "berlinMitte", app)
            }
        }
        try {
            val list = openStartedList(app) { TourListActivity.show(it, ListType.DOWNLOADED_TOURS) }
            waitAdvancing("downloaded tours") { shownTitles(list).toSet() == setOf(HAMBURG, MUENCHEN) }
        } finally {
            runBlocking { for (id in ids) PersistentTourData.deleteByTourId(id, app) }
        }
    }
}
