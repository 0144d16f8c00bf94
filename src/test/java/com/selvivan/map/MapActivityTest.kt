/*
 * Robolectric tests drive MapActivity through the same intents that the home screen and a
 * station's details produce. They then inspect the Mapbox annotation managers, the camera state
 * and the views that the activity builds. Helpers open the map from either entry point, advance
 * the paused main looper in fixed steps with tick, and poll with waitUntil until asynchronous
 * marker loading has produced the expected annotation counts. The three point annotation managers
 * are read by index, so the tests rely on MapActivity creating them in a fixed order. setUp
 * empties the marker cache and the tour cache, so every test loads its data again.
 */
package com.selvivan.map

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.locationcomponent.location
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.geodata.GeoPoint
import com.selvivan.geophon.GeophonMainActivity
import com.selvivan.idleMain
import com.selvivan.map.ui.MapActivity
import com.selvivan.map.ui.MarkerImage
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.details.TourDetailsActivity
import com.selvivan.tour.ui.details.TourPointDetailsActivity
import com.selvivan.tour.ui.lists.TourListActivity
import com.selvivan.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSensor

/**
 * Job 11: MapActivity on the Mapbox stand-in, with markers from tours.json of the replacement
 * (berlinMitte 4 and berlinKreuzberg 3 stations in Berlin, hamburgHafen 3, muenchenAltstadt 2).
 */
@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    /**
     * Used as the context for intents and, through shadowOf(app).nextStartedActivity, to read the
     * intent that an activity most recently started.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // markers and tours loaded afresh from the replacement
        TourPointsForMap.clearCache()
        TourWithPoints.clearCache()
    }

    /**
     * Advances the paused main looper by this much virtual time (250 ms unless given), running
     * posted tasks and any delayed task that falls due. The polling loops pass 20 or 50 ms, so
     * each poll also lets the activity make progress.
     */
    private fun tick(millis: Long = 250) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun startMap(intent: Intent): ActivityController<MapActivity> {
        // Checking the component first means a wrong entry point fails here, not later as a
        // missing view or annotation.
        assertEquals(MapActivity::class.java.name, intent.component!!.className)
        // setup() runs create, start and resume, and the tick that follows lets the work posted
        // during them run once.
        val controller = Robolectric.buildActivity(MapActivity::class.java, intent).setup()
        tick()
        return controller
    }

    /** The home screen's map button: the map at the last position (first start: Germany). */
    private fun openMapFromHome(): MapActivity {
        val home = Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get()
        // Lets the home screen's startup tasks finish before its menu is used.
        idleMain()
        shadowOf(home).clickMenuItem(R.id.common_menu_map)
        // The map is started from the intent the home screen actually sent, so its extras are part
        // of what is tested.
        return startMap(shadowOf(app).nextStartedActivity).get()
    }

    /** What the map button of a station's details starts. */
    private fun mapIntentFromStation(tourId: String, stationId: String): Intent {
        // The extra keys "tourId" and "tourPointId" select the station, and the details must have
        // a station displayed before the map button has anything to hand over, hence the wait.
        val intent = Intent(app, TourPointDetailsActivity::class.java).putExtra("tourId", tourId).putExtra("tourPointId", stationId)
        val details = Robolectric.buildActivity(TourPointDetailsActivity::class.java, intent).setup().get()
        waitUntil("station loaded") { tick(20); details.currentlyDisplayedTourPoint() != null }
        shadowOf(details).clickMenuItem(R.id.common_menu_map)
        return shadowOf(app).nextStartedActivity
    }

    /** The map button of a station's details. */
    private fun openMapFromStation(tourId: String, stationId: String): MapActivity {
        val map = startMap(mapIntentFromStation(tourId, stationId)).get()
        // Four symbols is the station count of berlinMitte, so this helper only suits four-station
        // tours; the Hamburg test waits for its own count instead.
        waitUntil("tour symbols") { tick(20); currentTourSymbols(map).size == 4 }
        return map
    }

    private fun mapView(activity: MapActivity) = activity.findViewById<MapView>(R.id.mapbox_map_view)

    // created in this order by MapActivity: current tour, aggregated points, other tours' points
    private fun pointManagers(activity: MapActivity) = mapView(activity).annotations.pointAnnotationManagers
    /**
     * getOrNull with an empty fallback lets a poll run before any manager exists without throwing.
     */
    private fun currentTourSymbols(a: MapActivity) = pointManagers(a).getOrNull(0)?.annotations ?: emptyList()
    /**
     * Indexes directly and throws if the manager is absent, so callers wait for clusters before
     * using it.
     */
    private fun clusterManager(a: MapActivity) = pointManagers(a)[1]
    private fun singlePointManager(a: MapActivity) = pointManagers(a)[2]

    /**
     * Matches an annotation within 1e-4 degrees on both axes; first throws NoSuchElementException
     * when nothing matches, which fails the test at that point.
     */
    private fun PointAnnotationManager.at(lat: Double, lng: Double): PointAnnotation =
        annotations.first { Math.abs(it.point.latitude() - lat) < 1e-4 && Math.abs(it.point.longitude() - lng) < 1e-4 }

    /**
     * Reads the text of a TextView found under this view by id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun homeMapShowsServerClustersAndListsToursInView() {
        val map = openMapFromHome()
        // Three clusters: one per city.
        waitUntil("clusters") { tick(50); clusterManager(map).annotations.size == 3 }

        // Berlin (7 stations), Hamburg (3), München (2), each at the mean of its stations
        val clusters = clusterManager(map).annotations.associate { it.textField to it.point }
        // Labels are station counts: 7 = berlinMitte's 4 + berlinKreuzberg's 3, then Hamburg 3 and
        // München 2. associate keys on the label, so this works only because the three counts
        // differ.
        assertEquals(setOf("7", "3", "2"), clusters.keys)
        // The Hamburg cluster's latitude is compared with the mean of its stations to within 1e-3.
        assertEquals(53.5451, clusters["3"]!!.latitude(), 1e-3)
        assertEquals(MarkerImage.MULTIPLE.id, clusterManager(map).annotations[0].iconImage)
        // The header counts the four tours inside the visible area.
        assertTrue(map.findViewById<TextView>(R.id.numToursOnMap).text.contains("4"))

        map.findViewById<View>(R.id.showListButton).performClick()
        val list = shadowOf(app).nextStartedActivity
        assertEquals(TourListActivity::class.java.name, list.component!!.className)
        // The list is opened with listType "NEAR_TOURS".
        assertEquals("NEAR_TOURS", list.getStringExtra("listType"))
    }

    @Test
    fun tappingClusterZoomsInAndTappingPointShowsItsTour() {
        val map = openMapFromHome()
        waitUntil("clusters") { tick(50); clusterManager(map).annotations.size == 3 }
        val camera = mapView(map).getMapboxMap()
        // Recorded before the click, so the zoom-in can be measured against it.
        val zoomBefore = camera.cameraState.zoom

        val berlin = clusterManager(map).annotations.first { it.textField == "7" }
        assertTrue(clusterManager(map).simulateClick(berlin))
        // A cluster tap must raise the zoom by more than five levels.
        assertTrue(camera.cameraState.zoom > zoomBefore + 5)
        // Once zoomed in, Berlin's seven stations appear as individual points in the third
        // manager.
        waitUntil("single points in Berlin") { tick(50); singlePointManager(map).annotations.size == 7 }

        // Unter den Linden (berlinMitte2)
        singlePointManager(map).simulateClick(singlePointManager(map).at(52.517, 13.3889))
        // The small tour info becomes visible only after the tapped point's tour has loaded.
        waitUntil("tour shown") { tick(20); map.findViewById<View>(R.id.tour_small_info).visibility == View.VISIBLE }
        val info = map.findViewById<View>(R.id.tour_small_info)
        assertEquals("Durch die historische Mitte", info.text(R.id.title))
        // The tapped station is the second of its tour's four.
        assertEquals("2 / 4", info.text(R.id.station_position))

        info.findViewById<View>(R.id.tour_details_container).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(TourDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("berlinMitte", opened.getStringExtra("tourId"))
    }

    @Test
    fun stationMapDrawsTourLineAndStationSymbols() {
        val map = openMapFromStation("berlinMitte", "berlinMitte2")

        // The first manager holds the current tour's symbols.
        val symbols = pointManagers(map)[0]
        // The selected station gets CURRENT_TOUR_POINT; the first station, at 13.3777, keeps
        // CURRENT_TOUR_BIG.
        assertEquals(MarkerImage.CURRENT_TOUR_POINT.id, symbols.at(52.517, 13.3889).iconImage)
        assertEquals(MarkerImage.CURRENT_TOUR_BIG.id, symbols.at(52.5163, 13.3777).iconImage)
        // Exactly one polyline manager, holding two lines; only the first line's points are
        // checked.
        val lines = mapView(map).annotations.polylineAnnotationManagers.single().annotations
        assertEquals(2, lines.size)
        // the stations in tour order, with the connections' waypoints between them
        val stationLngs = listOf(13.3777, 13.3889, 13.399, 13.4132)
        // The filter drops every point that is not at a station's longitude, so the waypoints
        // disappear and what remains must be the stations in tour order. The comparison is exact,
        // so the line must reuse the station coordinates unchanged.
        assertEquals(stationLngs, lines[0].points.map { it.longitude() }.filter { it in stationLngs })

        // another station's symbol becomes the current one
        assertTrue(symbols.simulateClick(symbols.at(52.5186, 13.399)))
        tick()
        // After the tap and a tick, the tapped symbol becomes the current one and the station
        // header shows its title.
        assertEquals(MarkerImage.CURRENT_TOUR_POINT.id, symbols.at(52.5186, 13.399).iconImage)
        assertEquals("Museumsinsel", map.findViewById<View>(R.id.tourpoint_header).text(R.id.title))
    }

    @Test
    fun anotherToursStationOnTheOpenMapLeavesOnlyThatTourDrawn() {
        // The controller is kept so that a second intent can be delivered to the same running
        // activity.
        val controller = startMap(mapIntentFromStation("berlinMitte", "berlinMitte2"))
        val map = controller.get()
        waitUntil("tour symbols") { tick(20); currentTourSymbols(map).size == 4 }

        // newIntent delivers the Hamburg station's map intent through onNewIntent instead of
        // starting a new activity.
        controller.newIntent(mapIntentFromStation("hamburgHafen", "hamburgHafen2"))
        // Hamburg's three stations, all north of 53°, and its line alone
        waitUntil("only the new tour drawn") {
            tick(20)
            val symbols = currentTourSymbols(map)
            val lines = mapView(map).annotations.polylineAnnotationManagers.single().annotations
            // All three conditions must hold together: three symbols, every symbol north of 53°
            // and every line point north of 53°. This shows that Berlin's symbols and lines were
            // removed, not just joined by Hamburg's.
            symbols.size == 3 && symbols.all { it.point.latitude() > 53 } && lines.size == 2 && lines.all { line -> line.points.all { it.latitude() > 53 } }
        }
    }

    @Test
    fun compassOverlayNavigatesToStationUntilTourIsClosed() {
        // Set before the map opens, so the activity starts with the device at Unter den Linden.
        TestApplication.setDeviceLocation(app, 52.517, 13.3889)
        val map = openMapFromStation("berlinMitte", "berlinMitte2")
        val sensors = map.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Registers an orientation sensor with the shadow SensorManager, so a lookup of
        // TYPE_ORIENTATION finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
        val symbols = pointManagers(map)[0]
        // Makes Museumsinsel the selected station and so the navigation target.
        symbols.simulateClick(symbols.at(52.5186, 13.399))
        tick()
        // standing at Unter den Linden; Museumsinsel is about 700 m away
        shadowOf(map.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 52.517; longitude = 13.3889; accuracy = 5f
                // Both timestamps are set to now, so the simulated fix carries current times.
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        tick()
        val overlay = map.findViewById<View>(R.id.navigation_overlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        // The text must be three digits starting with 6 or 7 followed by " m", i.e. 600 to 799 m;
        // the first argument is the actual text, which becomes the failure message.
        assertTrue(overlay.text(R.id.map_overlay_distance), overlay.text(R.id.map_overlay_distance).matches(Regex("[67]\\d\\d m")))

        // Closing the tour must hide the navigation overlay and bring back the tours-on-map
        // header.
        map.findViewById<View>(R.id.closeTour).performClick()
        tick()
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.tours_on_map_header).visibility)
    }

    @Test
    fun followMyLocationMovesCameraWithTheDevice() {
        TestApplication.setDeviceLocation(app, 53.5437, 9.9937)
        val map = openMapFromHome()
        val camera = mapView(map).getMapboxMap()

        // The first click turns following on and centers the camera on the device's position.
        map.findViewById<View>(R.id.gps_position).performClick()
        tick()
        assertEquals(53.5437, camera.cameraState.center.latitude(), 1e-4)
        assertEquals(9.9937, camera.cameraState.center.longitude(), 1e-4)
        // While following is on, moving the location indicator also moves the camera.
        mapView(map).location.simulateIndicatorPosition(Point.fromLngLat(9.97, 53.5456))
        assertEquals(9.97, camera.cameraState.center.longitude(), 1e-4)

        // off again: the camera stays
        map.findViewById<View>(R.id.gps_position).performClick()
        tick()
        mapView(map).location.simulateIndicatorPosition(Point.fromLngLat(9.953, 53.5459))
        // Following is off now, so the camera keeps its longitude of 9.97.
        assertEquals(9.97, camera.cameraState.center.longitude(), 1e-4)
    }

    @Test
    fun satelliteMenuTogglesMapStyle() {
        val map = openMapFromHome()
        shadowOf(map).clickMenuItem(R.id.map_menu_show_satellite)
        tick()
        // The last entry of loadedStyleUris is the style loaded most recently; each click of the
        // menu item switches between satellite-streets and streets.
        assertEquals("mapbox://styles/mapbox/satellite-streets-v11", mapView(map).getMapboxMap().loadedStyleUris.last())
        shadowOf(map).clickMenuItem(R.id.map_menu_show_satellite)
        tick()
        assertEquals("mapbox://styles/mapbox/streets-v11", mapView(map).getMapboxMap().loadedStyleUris.last())
    }

    @Test
    fun lastMapPositionIsKeptForNextStart() {
        // The home activity is kept so that its map button can be clicked a second time later.
        val home = Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get()
        shadowOf(home).clickMenuItem(R.id.common_menu_map)
        val first = startMap(shadowOf(app).nextStartedActivity)
        mapView(first.get()).getMapboxMap().setCamera(
            com.mapbox.maps.CameraOptions.Builder().center(Point.fromLngLat(11.5755, 48.1374)).zoom(13.0).build())
        tick()
        // Takes the first map through pause, stop and destroy, which is where it gets the chance
        // to store its position.
        first.pause().stop().destroy()

        shadowOf(home).clickMenuItem(R.id.common_menu_map)
        // The second map, started the same way, must open at the stored center and zoom, to within
        // 1e-3.
        val second = startMap(shadowOf(app).nextStartedActivity).get()
        val camera = mapView(second).getMapboxMap().cameraState
        assertEquals(48.1374, camera.center.latitude(), 1e-3)
        assertEquals(11.5755, camera.center.longitude(), 1e-3)
        assertEquals(13.0, camera.zoom, 1e-3)
    }
}
