package com.selvivan.tour.ui.lists

import android.app.Application
import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.common.PreferencesStore
import com.selvivan.common.ui.BaseActivity
import com.selvivan.geodata.GeoPoint
import com.selvivan.geophon.GeophonMainActivity
import com.selvivan.idleMain
import com.selvivan.waitAdvancing
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 5: the search in the action bar, from the home screen. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so PreferencesStore.getInstance is evaluated on every access.
     */
    private val preferences get() = PreferencesStore.getInstance(app)

    private fun home(): GeophonMainActivity {
        TestApplication.setDeviceLocation(app, 52.5163, 13.3777)
        return Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get().also {
            idleMain()
            while (shadowOf(app).nextStartedActivity != null) Unit
        }
    }

    private fun searchView(home: BaseActivity): SearchView {
        // Expanding the menu item first makes its action view the live SearchView; searchMenuItem
        // must already be non-null once the menu exists.
        home.searchMenuItem!!.expandActionView()
        return home.searchMenuItem!!.actionView as SearchView
    }

    private fun openStarted(): TourListActivity {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TourListActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(TourListActivity::class.java, intent).setup().get()
    }

    @Test
    fun aKeywordOpensTheFullTextListAndIsSuggestedNextTime() {
        val query = "Markthalle"
        searchView(home()).setQuery(query, true)
        waitAdvancing("full-text list started") { shadowOf(app).peekNextStartedActivity() != null }
        // The query is stored before the list opens, as the newest entry at the front of the last
        // searches.
        assertEquals(query, preferences.getLastSearches().first())

        val list = openStarted()
        assertEquals(app.getString(R.string.fulltext_search_title), list.title.toString())
        waitAdvancing("search results") { shownTitles(list) == listOf(KREUZBERG) }
        val foundIn = shownView(list, TourListItemView::class.java).findViewById<TextView>(R.id.found_in_station_title)
        assertEquals(true, foundIn.text.contains(query))

        // the next screen offers it among the last searches
        val suggestions = searchView(home()).findViewById<AutoCompleteTextView>(R.id.search_src_text).adapter
        assertEquals(query, suggestions.getItem(0))
    }

    @Test
    fun aPlaceFromGeoCodeOpensTheNearListWithItsCopyright() {
        searchView(home()).setQuery("Kreuzberg", true)
        waitAdvancing("places offered") { ShadowDialog.getLatestDialog() is AlertDialog }
        // The dialog offers the keyword search at position 0 and the geocoded places after it, so
        // clicking position 1 picks the first place.
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(app.getString(R.string.search_for_keyword, "Kreuzberg"), choices.adapter.getItem(0))
        assertEquals("Kreuzberg, Berlin, Deutschland", choices.adapter.getItem(1))
        choices.performItemClick(null, 1, 1)

        val list = openStarted()
        // The started list carries the chosen place's coordinates as lat and lng extras.
        assertEquals(GeoPoint(52.4986, 13.403), GeoPoint(list.intent.getDoubleExtra("lat", 0.0), list.intent.getDoubleExtra("lng", 0.0)))
        waitAdvancing("tours near Kreuzberg") { shownTitles(list).toSet() == setOf(KREUZBERG, MITTE) }
        assertEquals(app.getString(R.string.nearby_guides_from_city, "Kreuzberg"),
            shownView(list, NearToursHeaderView::class.java).binding.fromWhere.text.toString())

        shadowOf(list).clickMenuItem(R.id.near_guides_menu_copyright)
        idleMain()
        val copyright = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Ortsdaten: erfundene Beispieldaten", copyright.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun anAnswerAfterTheUserLeftTheListStillTakesTheSpinnerDown() {
        val controller = Robolectric.buildActivity(TourListActivity::class.java,
            Intent(app, TourListActivity::class.java).also { ListType.NEWEST_TOURS.putIntoIntent(it) }).setup()
        idleMain()
        val list = controller.get()
        // a server that answers only once the user has left the screen
        val left = CountDownLatch(1)
        // Port 0 lets the system pick a free port. Each accepted connection waits on the latch
        // before replying 404, so the reply reaches the app only after pause and stop. The outer
        // runCatching ends the accept loop once close() makes accept throw.
        val server = ServerSocket(0)
        thread { runCatching { while (true) server.accept().also { s -> thread { left.await(); s.use { it.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray()) } } } } }
        val saved = preferences.serverData.alternativeServerUrl
        // Points the app at the local socket. The finally block restores the saved server and
        // closes the socket even when an assertion fails.
        preferences.setAlternativeServer("127.0.0.1:${server.localPort}")
        try {
            searchView(list).setQuery("Kreuzberg", true)
            assertNotNull(list.supportFragmentManager.findFragmentByTag("spinnerDialog"))
            controller.pause().stop()
            left.countDown()
            waitAdvancing("spinner gone") { list.supportFragmentManager.findFragmentByTag("spinnerDialog") == null }
        } finally {
            preferences.setAlternativeServer(saved)
            server.close()
        }
    }

    @Test
    fun anEmptyQueryDoesNothing() {
        // A query of spaces must start nothing and leave the stored searches unchanged.
        val before = preferences.getLastSearches()
        searchView(home()).setQuery("  ", true)
        idleMain()
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertEquals(before, preferences.getLastSearches())
    }
}
