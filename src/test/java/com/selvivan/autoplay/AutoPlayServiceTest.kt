/*
 * Tests start autoplay from TourDetailsActivity's start button and the dialogs it opens, then move
 * the device by sending GPS fixes to AutoPlayService's LocationManager. deliverServiceStarts does
 * what the system would: it destroys services that stopped themselves and hands queued starts to
 * two controllers, one for AutoPlayService and one for AudioPlayerService. Media lengths from
 * setUp (3000 and 2000 ms, 500 ms otherwise) let clock advances finish stations. Progress is
 * checked through the autoplay view's text, started activities, the finished-stations store and
 * the service's notification.
 */
package com.selvivan.autoplay

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.audioplayer.AudioPlayerService
import com.selvivan.audioplayer.PlayingState
import com.selvivan.geodata.GeoPoint
import com.selvivan.idleMain
import com.selvivan.map.ui.MapActivity
import com.selvivan.tour.FinishedTourPointsStore
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.details.TourDetailsActivity
import com.selvivan.tour.ui.details.TourPointDetailsActivity
import com.selvivan.waitUntil
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.selvivan.nextStartedAppService
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

/**
 * Job 10: "start tour" on berlinMitte (free, autoplay allowed, default options: linear, no skip)
 * and AutoPlayService following the device location that the test feeds to the host's location
 * manager stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AutoPlayServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null while no autoplay service is running; deliverServiceStarts sets it and
     * endStoppedServices clears it.
     */
    private var autoPlay: ServiceController<AutoPlayService>? = null
    /**
     * The audio player controller, handled the same way; null between stations once the player
     * stops itself.
     */
    private var player: ServiceController<AudioPlayerService>? = null
    /**
     * One counter for both services, so every delivered start gets a new id.
     */
    private var startId = 0

    // berlinMitte1..4 from the replacement's data
    private val station1 = GeoPoint(52.5163, 13.3777)
    private val station2 = GeoPoint(52.517, 13.3889)
    private val station3 = GeoPoint(52.5186, 13.399)
    /**
     * Not a station: about 0.9 km from station1, used for a fix that is out of range of every
     * station.
     */
    private val farAway = GeoPoint(52.5100, 13.3700)

    @Before
    fun setUp() {
        // serviceStarted is reset only when no controller exists, so a player still alive from
        // another test is not disturbed.
        if (AudioPlayerService.controller == null) AudioPlayerService.serviceStarted.set(false)
        TourWithPoints.clearCache()
        // the last known position (kept by the app across screens) is far from the tour
        com.selvivan.geodata.LocationUtil.lastKnownLocation = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.0; longitude = 11.0 }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val base = TestApplication.server.baseUrl()
        val lengths = mapOf("ton-a.wav" to 3000, "ton-c.wav" to 2000).mapKeys { DataSource.toDataSource("$base/media/${it.key}") }
        // Lengths are in ms and keyed by DataSource; any other source, such as the comment sound,
        // lasts 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(lengths[it] ?: 500, 0) }
        // GPS is enabled in every test, while location permission comes only from grantLocation,
        // so one test can run without it.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() {
        // Destroys both services so neither keeps running into the next test.
        player?.destroy()
        autoPlay?.destroy()
        idleMain()
    }

    private fun grantLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        deliverServiceStarts()
    }

    /** The system's part: ends services that stopped themselves and hands over new starts. */
    private fun deliverServiceStarts() {
        // Stopped services are ended before starts are delivered. A start after stopSelf then
        // builds a new instance instead of reusing the stopped one.
        idleMain()
        endStoppedServices()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            // Starts for any other service are taken off the queue and ignored.
            when (intent.component?.className) {
                AudioPlayerService::class.java.name -> player =
                    (player?.withIntent(intent) ?: Robolectric.buildService(AudioPlayerService::class.java, intent).create())
                        .startCommand(0, ++startId)
                AutoPlayService::class.java.name -> autoPlay =
                    (autoPlay?.withIntent(intent) ?: Robolectric.buildService(AutoPlayService::class.java, intent).create())
                        .startCommand(0, ++startId)
            }
        }
        // Handing over a start can itself make a service stop, as the close action does, so
        // stopped services are checked again.
        idleMain()
        endStoppedServices()
    }

    private fun endStoppedServices() {
        // Setting the controller to null means the next start for that service builds and creates
        // a new instance.
        player?.let { if (shadowOf(it.get()).isStoppedBySelf) { it.destroy(); player = null } }
        autoPlay?.let { if (shadowOf(it.get()).isStoppedBySelf) { it.destroy(); autoPlay = null } }
        idleMain()
    }

    /** A GPS fix at the point, a little later than the one before. */
    private fun moveTo(point: GeoPoint) {
        // The 2 s advance moves SystemClock, so consecutive fixes differ by at least 2 s in
        // elapsedRealtimeNanos.
        advance(2000)
        // Needs a running autoplay service, and throws otherwise; the fix goes through that
        // service's own LocationManager.
        shadowOf(autoPlay!!.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = point.lat
                longitude = point.lng
                accuracy = 5f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        // A fix near a station makes the service start the player; that start is delivered here.
        deliverServiceStarts()
    }

    private fun openTourAndPressStart(tourId: String): TourDetailsActivity {
        val intent = Intent(app, TourDetailsActivity::class.java).putExtra("tourId", tourId)
        val activity = Robolectric.buildActivity(TourDetailsActivity::class.java, intent).setup().get()
        // The button appears only after the tour has loaded, and the 20 ms clock step lets delayed
        // posts run.
        waitUntil("start tour button") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            activity.findViewById<View>(R.id.start_tour_container)?.visibility == View.VISIBLE
        }
        activity.findViewById<View>(R.id.start_tour).performClick()
        idleMain()
        return activity
    }

    private fun pressDialogButton(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        idleMain()
    }

    /**
     * The positive button on the intro dialog picks automatic play, which opens the map and queues
     * the autoplay start.
     */
    private fun startAutomatically(): TourDetailsActivity {
        val activity = openTourAndPressStart("berlinMitte")
        assertEquals(app.getString(R.string.autoplay_intro_connected),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        // the map opens at the first station
        val map = shadowOf(app).nextStartedActivity
        assertEquals(MapActivity::class.java.name, map.component!!.className)
        assertEquals("berlinMitte1", map.getStringExtra("currentTourPoint"))
        deliverServiceStarts()
        // Fixes are sent only once the service holds the tour; moveTo relies on this.
        waitUntil("tour loaded by the service") { autoPlay!!.get().tourWithPoints.value != null }
        return activity
    }

    /** The source is looked up in the media cache on a background thread before it is prepared. */
    private fun awaitPlaying(stationId: String) = waitUntil("$stationId playing") {
        deliverServiceStarts()
        AudioPlayerService.state.let { it.playing && it.currentPoint?.id?.value == stationId }
    }

    /**
     * The newest finished station comes first, as the list ("berlinMitte2", "berlinMitte1")
     * asserted later shows.
     */
    private fun finished() = FinishedTourPointsStore(app).getFinishedPointsOfTour(TourId("berlinMitte")).map { it.value }

    private fun statusText(activity: TourDetailsActivity) = activity.findViewById<TextView>(R.id.autoplay_text).text.toString()

    @Test
    fun walkingPastStationsPlaysThemInOrderAndCancelEndsIt() {
        grantLocation()
        val activity = startAutomatically()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.autoplay_view).visibility)

        moveTo(farAway)
        // From farAway the autoplay view names the first station as the next one to reach.
        assertTrue(statusText(activity).contains("Am Pariser Platz"))
        moveTo(station1)
        awaitPlaying("berlinMitte1")
        assertEquals(app.getString(R.string.autoplay_currently_playing), statusText(activity))
        // Playing a station also opens its details screen.
        assertEquals(TourPointDetailsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // 3500 ms is more than the 3000 ms of ton-a.wav, so station 1 finishes and the player
        // stops itself.
        advance(3500)
        assertEquals(listOf("berlinMitte1"), finished())

        // station 3 before station 2: no skipping in this tour, so nothing plays there
        moveTo(station3)
        assertEquals(null, player)
        assertTrue(statusText(activity).contains("Unter den Linden"))
        moveTo(station2)
        awaitPlaying("berlinMitte2")
        // 2500 ms is more than the 2000 ms of ton-c.wav for station 2.
        advance(2500)
        assertEquals(listOf("berlinMitte2", "berlinMitte1"), finished())

        // the notification's close button ends autoplay
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(2000)
        // The notification has exactly one action, and single() fails if that changes.
        notification.actions.single().actionIntent.send()
        deliverServiceStarts()
        // Null here means the service stopped itself and deliverServiceStarts destroyed it.
        assertNull(autoPlay)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.autoplay_view).visibility)
    }

    @Test
    fun startingAgainAsksToContinueOrReset() {
        grantLocation()
        val activity = startAutomatically()
        moveTo(station1)
        awaitPlaying("berlinMitte1")
        advance(3500)
        // stop from the autoplay view
        activity.findViewById<View>(R.id.close).performClick()
        // The positive button confirms ending autoplay.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        deliverServiceStarts()
        assertNull(autoPlay)
        // Cleared so the next started activity read below is the map opened by the restart.
        shadowOf(app).clearNextStartedActivities()

        activity.findViewById<View>(R.id.start_tour).performClick()
        // The first positive answers the intro dialog. Because stations are already finished, the
        // reset-or-continue question comes next.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.autoplay_reset_or_not), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        pressDialogButton(DialogInterface.BUTTON_POSITIVE) // continue
        deliverServiceStarts()
        assertTrue(autoPlay != null)
        // Continuing keeps berlinMitte1 finished, so the map opens at the next station.
        assertEquals("berlinMitte2", shadowOf(app).nextStartedActivity.getStringExtra("currentTourPoint"))
        assertEquals(listOf("berlinMitte1"), finished())
    }

    @Test
    fun withoutLocationPermissionStartAsksForIt() {
        val activity = openTourAndPressStart("berlinMitte")
        // Without location permission, choosing automatic play requests the permission instead of
        // starting the service.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertNull(nextStartedAppService())

        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        grantLocation()
        // A result of 0, PERMISSION_GRANTED, for every requested permission lets the activity go
        // on and start the service.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { 0 })
        idleMain()
        assertEquals(AutoPlayService::class.java.name, nextStartedAppService()!!.component!!.className)
    }

    @Test
    fun manualStartShowsFirstStationOnMapWithoutService() {
        grantLocation()
        openTourAndPressStart("berlinMitte")
        // The negative button picks manual play, so no service starts and only the map opens at
        // the first station.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertNull(nextStartedAppService())
        assertEquals("berlinMitte1", shadowOf(app).nextStartedActivity.getStringExtra("currentTourPoint"))
    }
}
