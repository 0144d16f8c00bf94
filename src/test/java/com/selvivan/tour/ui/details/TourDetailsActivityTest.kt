/*
 * Robolectric tests cover the tour details screen, the station details pager and the photo viewer,
 * with data loaded from the test server, from SQLite or through a deep link. laidOutList forces a
 * layout large enough for the RecyclerView to bind every row. row then finds a row's view by
 * adapter position, and page finds the pager fragment of a position once its view exists. Tests
 * that change state shared across tests, such as a saved tour or the alternative server address,
 * restore it in finally blocks.
 */
package com.selvivan.tour.ui.details

import android.app.Application
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selvivan.R
import com.selvivan.comment.ui.CommentView
import com.selvivan.TestApplication
import com.selvivan.common.PreferencesStore
import com.selvivan.common.ui.LoadingImageView
import com.selvivan.common.ui.PhotoViewActivity
import com.selvivan.http.ApiCallSuccess
import com.selvivan.resource.ImageResource
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointHistory
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.lists.TourListActivity
import com.selvivan.linkIntent
import com.selvivan.waitUntil
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The tour page's list, once it has its rows, laid out tall enough that every row is bound. */
internal fun laidOutList(activity: TourDetailsActivity, rows: Int): RecyclerView {
    val list = activity.findViewById<RecyclerView>(R.id.tourpoints_list)
    // Waits for the adapter's row count first, because laying out before the data arrives would
    // bind too few rows.
    waitUntil("tour rows") { list.adapter!!.itemCount == rows }
    // An exact 1080 by 30000 pixel measure makes the list tall enough that no row is left unbound,
    // so row() can find every child.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 30000)
    return list
}

/** Tour details, station details and the photo viewer (issue 6). */
@RunWith(RobolectricTestRunner::class)
class TourDetailsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun startDetails(tourId: String): TourDetailsActivity =
        Robolectric.buildActivity(TourDetailsActivity::class.java, TourDetailsActivity.createIntent(TourId(tourId), app)).setup().get()

    /**
     * Maps each bound child to its adapter position; first throws if that position has no bound
     * view.
     */
    private fun row(list: RecyclerView, position: Int) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { list.getChildAdapterPosition(it) == position }

    /**
     * ViewModelProvider on the activity returns the model instance the activity itself uses, so
     * its LiveData reflects what the screen shows.
     */
    private fun stationModel(activity: TourPointDetailsActivity) = ViewModelProvider(activity)[TourPointDetailsViewModel::class.java]

    /**
     * The pager can hold fragments whose view is not created yet; only a fragment with the given
     * "position" argument and a view is returned, otherwise null.
     */
    private fun page(activity: TourPointDetailsActivity, position: Int) = activity.supportFragmentManager.fragments
        .filterIsInstance<TourPointDetailsFragment>().firstOrNull { it.requireArguments().getInt("position") == position && it.view != null }

    @Test
    fun tourFromApiShowsTitleDescriptionStationsCommentsAndOpensStation() {
        TourWithPoints.clearCache()
        val activity = startDetails("hamburgHafen")
        // Five rows: the top part, three stations and the bottom part.
        val list = laidOutList(activity, 5)

        assertEquals("Speicher, Schiffe, Möwen", activity.findViewById<TourInfoHeader>(R.id.info_header).binding.title.text.toString())
        val top = row(list, 0) as TourDetailsTopPart
        // The description is a WebView, so its content is read from the last loadDataWithBaseURL
        // call recorded by the shadow.
        assertTrue(shadowOf(top.binding.description).lastLoadDataWithBaseURL.data.contains("durch die Speicherstadt zum Fischmarkt"))
        val stationRows = (1..3).map { row(list, it) as TourPointListItemViewWithConnection }
        assertEquals(listOf("1. An den Landungsbrücken", "2. In der Speicherstadt", "3. Am Fischmarkt"),
            stationRows.map { it.binding.tourpoint.findViewById<TextView>(R.id.title).text.toString() })

        val comments = (row(list, 4) as TourDetailsBottomPart).binding.comments
        // Comments load separately, so the test waits for one comment view before reading the
        // overview.
        waitUntil("comments overview") { comments.binding.commentsContainer.childCount == 1 }
        assertEquals("Kommentare (1)", comments.binding.title.text.toString())
        assertEquals("Bei Regen fast noch schöner.", (comments.binding.commentsContainer.getChildAt(0) as CommentView).binding.text.text.toString())

        // A click on the second station opens its details, carrying hamburgHafen2.
        stationRows[1].binding.tourpoint.findViewById<View>(R.id.point_container).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(TourPointDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("hamburgHafen2", opened.getStringExtra("tourPointId"))
    }

    @Test
    fun savedTourIsLoadedFromSqlite() {
        val api = PreferencesStore.getInstance(app).apiAccess
        // The cast fails the test right here if the API call did not succeed.
        val fromApi = runBlocking { api.loadTourData(TourId("muenchenAltstadt"), null) } as ApiCallSuccess<TourWithPoints>
        // A changed title makes it visible whether the screen used the saved copy or the server's.
        val saved = fromApi.value.copy(tour = fromApi.value.tour.copy(title = "Marienplatz (gespeichert)"))
        runBlocking { PersistentTourData.saveOrUpdate(saved, true, app) }
        TourWithPoints.clearCache()
        try {
            val activity = startDetails("muenchenAltstadt")
            val title = activity.findViewById<TourInfoHeader>(R.id.info_header).binding.title
            waitUntil("saved tour shown") { title.text.toString() == "Marienplatz (gespeichert)" }
            // Four rows: top part, two stations, bottom part.
            laidOutList(activity, 4)
        } finally {
            // the database outlives the test in this JVM
            runBlocking { PersistentTourData.deleteByTourId(TourId("muenchenAltstadt"), app) }
            TourWithPoints.clearCache()
        }
    }

    @Test
    fun stationPagerSwipesAndMenuOpensDetailsNearToursRouteAndRefreshes() {
        val activity = Robolectric.buildActivity(TourPointDetailsActivity::class.java,
            TourPointDetailsActivity.createIntent(app, TourId("berlinMitte"), TourPointId("berlinMitte2"))).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.tourpoint_pager)
        // berlinMitte2 is the second station, so the pager must open at index 1.
        waitUntil("second station page") { pager.currentItem == 1 && page(activity, 1) != null }
        val shown = page(activity, 1)!!
        val title = shown.binding.titleView.findViewById<TextView>(R.id.title)
        waitUntil("station title") { title.text.toString() == "Unter den Linden" }
        assertEquals(View.VISIBLE, shown.binding.imageContainer.visibility)
        assertEquals(2, shown.binding.thumbnailsRecyclerview.adapter!!.itemCount) // photo and the extra's image
        assertTrue(shadowOf(shown.binding.description).lastLoadDataWithBaseURL.data.contains("alten Staatsbibliothek"))
        // Opening a station puts it at the head of the history.
        assertEquals(TourPointId("berlinMitte2"), TourPointHistory.getEntries(app).first().id)

        val model = stationModel(activity)
        // Jumping without smooth scrolling must also update the model's selected station and the
        // history.
        pager.setCurrentItem(2, false)
        waitUntil("next station selected") { model.selectedTourPoint.value?.id == TourPointId("berlinMitte3") }
        assertEquals(TourPointId("berlinMitte3"), TourPointHistory.getEntries(app).first().id)

        shadowOf(activity).clickMenuItem(R.id.player_menu_tour_details)
        val details = shadowOf(app).nextStartedActivity
        assertEquals(TourDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("berlinMitte", details.getStringExtra("tourId"))

        shadowOf(activity).clickMenuItem(R.id.player_menu_near_list)
        assertEquals(TourListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        shadowOf(activity).clickMenuItem(R.id.player_menu_navigation)
        val route = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, route.action)
        // The route runs from the previous station's coordinates to the selected station's.
        assertEquals("https://maps.google.com/maps?saddr=52.517,13.3889&daddr=52.5186,13.399&dirflg=w", route.dataString)

        val before = model.tourWithPoints.value
        shadowOf(activity).clickMenuItem(R.id.player_menu_refresh)
        // Compared by identity, so a reload that yields equal content still counts as long as a
        // new object is published.
        waitUntil("reloaded from the server") { model.tourWithPoints.value !== before }
    }

    @Test
    fun deepLinkFindsTourByStationId() {
        // The link carries only a station id, so the activity has to find the tour that contains
        // it.
        val link = linkIntent("https://tour-app.example/station/alexanderplatz-berlinMitte4")
        assertEquals(TourPointDetailsActivity::class.java.name, link.component!!.className)
        val activity = Robolectric.buildActivity(TourPointDetailsActivity::class.java, link).setup().get()
        val model = stationModel(activity)
        waitUntil("station of the link") { model.getPointWithTour()?.point?.id == TourPointId("berlinMitte4") }
        assertEquals(TourId("berlinMitte"), model.tour.value!!.id)
        // berlinMitte4 is the fourth station, index 3.
        waitUntil("its page selected") { activity.findViewById<ViewPager2>(R.id.tourpoint_pager).currentItem == 3 }
    }

    @Test
    fun aFailedLoadShowsItsErrorAndAReloadTheSpinnerAgain() {
        val prefs = PreferencesStore.getInstance(app)
        val saved = prefs.serverData.alternativeServerUrl
        // The test waits until the load against this address shows its error.
        prefs.setAlternativeServer("127.0.0.1:9")
        TourWithPoints.clearCache()
        // Port 0 binds any free port; the socket never accepts or answers, so a request to it
        // stays pending.
        val silent = ServerSocket(0)
        try {
            val activity = startDetails("berlinKreuzberg")
            val header = activity.headerView!!.binding
            waitUntil("error shown") { header.spinnerError.isShown }
            // what the pull to refresh does, against a server that has not answered yet
            prefs.setAlternativeServer("127.0.0.1:${silent.localPort}")
            // reload(true) is what a pull to refresh calls.
            ViewModelProvider(activity)[TourDetailsViewModel::class.java].reload(true)
            // Checked right after the reload: the spinner replaces the error while no answer has
            // come.
            assertTrue(header.spinner.isShown)
            assertFalse(header.spinnerError.isShown)
        } finally {
            // The saved address and the socket are restored even when an assertion fails.
            prefs.setAlternativeServer(saved)
            silent.close()
        }
    }

    @Test
    fun imageViewGivesEachNewImageTheWidthItsSpaceAllows() {
        val activity = startDetails("berlinMitte")
        // A standalone LoadingImageView, matching its parent's width inside a FrameLayout.
        val image = LoadingImageView(activity, Robolectric.buildAttributeSet().build())
        val frame = FrameLayout(activity).apply { addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
        fun layOut() {
            // requestLayout makes the view measure again with the image it currently holds.
            image.requestLayout()
            // The width is fixed at 1000 and the height is left unspecified, so the image view
            // chooses its own height.
            frame.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            frame.layout(0, 0, 1000, frame.measuredHeight)
        }
        val photo = "${TestApplication.server.baseUrl()}/media/rot.png"
        // a narrow image, laid out twice as the view settles, then a wider one
        image.setImage(ImageResource(photo, 100, 50, 0), null)
        layOut()
        layOut()
        // After the first image has settled, a second image must get width 400, not keep the size
        // chosen for the first.
        image.setImage(ImageResource(photo, 400, 200, 0), null)
        layOut()
        assertEquals(400, image.binding.imageView.layoutParams.width)
    }

    @Test
    fun tourPhotoOpensInPhotoViewer() {
        val activity = startDetails("berlinMitte")
        // Six rows: the top part, four stations and the bottom part.
        val top = row(laidOutList(activity, 6), 0) as TourDetailsTopPart
        top.binding.image.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, intent.component!!.className)

        // The viewer is started with the very intent that the photo click produced.
        val viewer = Robolectric.buildActivity(PhotoViewActivity::class.java, intent).setup().get()
        val photo = viewer.findViewById<ImageView>(R.id.photo_view)
        // The bitmap is decoded asynchronously, so the test waits until the drawable holds one.
        waitUntil("photo shown") { (photo.drawable as? BitmapDrawable)?.bitmap != null }
        assertEquals(96, (photo.drawable as BitmapDrawable).bitmap.width)
    }
}
