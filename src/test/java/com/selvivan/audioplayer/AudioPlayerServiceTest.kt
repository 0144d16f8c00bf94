/*
 * Drives AudioPlayerService through the app's own controls: a station screen's play button,
 * notification actions, the media button, the big and small player views and the menu item.
 * deliverServiceStarts takes the service starts the app queued and hands them to one
 * ServiceController, as the system would. ShadowMediaPlayer is told each URL's length in setUp, so
 * moving the main looper's clock moves playback forward and can end a track. Every created player
 * is recorded in order, so a test can find the track player and the comment-sound player by their
 * audio usage. Results are read from the service's shared state, notifications, dialogs, toasts,
 * started activities and the server's counters.
 */
package com.selvivan.audioplayer

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.comment.ui.AudioCommentActivity
import com.selvivan.common.PreferencesStore
import com.selvivan.common.ui.FeedbackActivity
import com.selvivan.idleMain
import com.selvivan.map.ui.MapActivity
import com.selvivan.purchase.ui.PurchaseActivity
import com.selvivan.tour.LastPlayedStore
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.details.TourPointDetailsActivity
import com.selvivan.tour.ui.details.TourPointHeaderView
import com.selvivan.waitAdvancing
import com.selvivan.waitUntil
import java.io.FileDescriptor
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * Job 9: the station's play button starts AudioPlayerService, which plays through the host's
 * MediaPlayer stand-in (ShadowMediaPlayer); the tests give it the media's lengths.
 */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerServiceTest {
    /**
     * The Robolectric application: the source of started services and activities, granted
     * permissions and system services.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server lives in TestApplication's companion, so it and its view counts carry over from
     * test to test in the same process.
     */
    private val server = TestApplication.server
    /**
     * Every ShadowMediaPlayer created during the test, in creation order. The service's track
     * player and its comment-sound player both end up here.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    /**
     * Null until the first start is delivered. Later starts reuse this controller, and tearDown
     * destroys it.
     */
    private var service: ServiceController<AudioPlayerService>? = null
    /**
     * Raised once per delivered start, so each onStartCommand gets a new id, as it would from the
     * system.
     */
    private var startId = 0

    /**
     * For example, "ton-a.wav" becomes "<baseUrl>/media/ton-a.wav", the same form as the keys of
     * the length map.
     */
    private fun media(name: String) = "${server.baseUrl()}/media/$name"

    @Before
    fun setUp() {
        // no player left from an earlier test, and tours loaded afresh from the replacement
        if (AudioPlayerService.controller == null) AudioPlayerService.serviceStarted.set(false)
        TourWithPoints.clearCache()
        // The service's notifications are read back by press and by the comment test, so the app
        // holds the notification permission from the start.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The keys are DataSources, so a lookup matches what the player was given. Lengths are in
        // ms: ton-a.wav at 3000 shows as "0:03".
        val lengths = mapOf("ton-a.wav" to 3000, "ton-c.wav" to 2000, "vorschau.wav" to 1000)
            .mapKeys { DataSource.toDataSource(media(it.key)) }
        // anything else is the comment sound
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(lengths[it] ?: 5000, 0) }
        // The listener adds each player as it is created, which fills players for mainPlayer and
        // the comment test.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // Data sources built from file descriptors compare by offset alone. A test can therefore
        // build the raw resource's expected source around a new FileDescriptor.
        DataSource.setFileDescriptorTransform { _, offset -> "fd@$offset" }
    }

    @After
    fun tearDown() {
        // Destroying the service here keeps its companion state from reaching the next test, which
        // only resets serviceStarted when no controller is left.
        service?.destroy()
        service = null
        idleMain()
    }

    /** Hands the service starts the app made to the service, as the system would. */
    private fun deliverServiceStarts() {
        // Drains the whole queue. Starts for other services are taken off the queue and dropped.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className != AudioPlayerService::class.java.name) continue
            // The first start builds and creates the service; later ones reuse that instance with
            // the new intent, so onCreate runs only once.
            service = (service?.withIntent(intent) ?: Robolectric.buildService(AudioPlayerService::class.java, intent).create())
                .startCommand(0, ++startId)
        }
        // Runs whatever onStartCommand posted to the main looper.
        idleMain()
    }

    /**
     * Moves the looper's fake clock, which moves playback: after advance(1200) a player shows
     * "0:01". Starts queued during that time are then delivered.
     */
    private fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        deliverServiceStarts()
    }

    /**
     * Read fresh on each use, since the service replaces or changes it as playback goes on.
     */
    private val state get() = AudioPlayerService.state

    /** The source is looked up in the media cache on a background thread before it is prepared. */
    private fun awaitPlaying(stationId: String) =
        waitUntil("$stationId playing") { state.playing && state.currentPoint?.id?.value == stationId }

    /**
     * The most recently created player with media usage; the comment sound uses notification usage
     * and is skipped. It throws if there is no such player.
     */
    private fun mainPlayer() = players.last { it.audioAttributes?.usage == AudioAttributes.USAGE_MEDIA }

    /**
     * Null while no notification with that id has been posted.
     */
    private fun notification(id: Int): Notification? =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(id)

    /**
     * Finds the action whose PendingIntent carries a playerAction extra equal to the action's
     * name. send() then fires it, and any service start it caused is delivered.
     */
    private fun press(action: PlayerNotificationAction) {
        val button = notification(AudioPlayerNotificationManager.PLAY_NOTIFICATION_ID)!!.actions
            .first { shadowOf(it.actionIntent).savedIntent.getStringExtra("playerAction") == action.name }
        button.actionIntent.send()
        deliverServiceStarts()
    }

    /**
     * Walks the decor view depth first and includes views that are hidden.
     */
    private fun <T : View> Activity.views(type: Class<T>): List<T> {
        val found = mutableListOf<T>()
        fun walk(v: View) {
            if (type.isInstance(v)) found.add(type.cast(v))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window.decorView)
        return found
    }

    /**
     * Throws if the id is absent, since the null result is dereferenced.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Opens the station's details and presses the play button in its header; untilPlaying also starts the service. */
    private fun openStationAndPressPlay(tourId: String, stationId: String, title: String, untilPlaying: Boolean = true): TourPointDetailsActivity {
        val intent = Intent(app, TourPointDetailsActivity::class.java)
            .putExtra("tourId", tourId).putExtra("tourPointId", stationId)
        val activity = Robolectric.buildActivity(TourPointDetailsActivity::class.java, intent).setup().get()
        lateinit var header: TourPointHeaderView
        // The header fills in asynchronously. Each round also moves the clock by 20 ms so delayed
        // posts run, and it matches on the title because the screen can hold more than one header
        // view.
        waitUntil("header of $stationId") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            activity.views(TourPointHeaderView::class.java)
                .firstOrNull { it.findViewById<TextView>(R.id.title).text.toString() == title }
                ?.also { header = it } != null
        }
        // The click only queues a service start; nothing plays until deliverServiceStarts hands it
        // over.
        header.findViewById<View>(R.id.play_button).performClick()
        // Returns before the start is delivered, so a caller can still see the BUFFERING state or
        // change the media info first.
        if (!untilPlaying) return activity
        deliverServiceStarts()
        awaitPlaying(stationId)
        return activity
    }

    @Test
    fun playButtonStreamsStationAudioAndRecordsListening() {
        // Read first so the check is relative, because counts persist on the shared server.
        val viewsBefore = server.views("berlinMitte1")
        val activity = openStationAndPressPlay("berlinMitte", "berlinMitte1", "Am Pariser Platz")

        assertEquals(PlayingState.PLAYING, state.playingState)
        assertEquals(DataSource.toDataSource(media("ton-a.wav")), mainPlayer().dataSource)
        // 1200 ms into the 3000 ms ton-a.wav gives "0:01" of "0:03".
        advance(1200)
        // the big player shows title, position and length; the notification the title
        assertEquals("Am Pariser Platz", activity.text(R.id.player_big_title))
        assertEquals("0:01", activity.text(R.id.player_big_current_position))
        assertEquals("0:03", activity.text(R.id.player_big_file_length))
        assertEquals("Am Pariser Platz", notification(1)!!.extras.getString(Notification.EXTRA_TITLE))
        // last played, listened flag in SQLite, view counted on the server
        assertEquals("berlinMitte1", LastPlayedStore(app).getLastPlayedTourPoint()!!.pointId.value)
        // The count and the listened flag are written off the main thread, so both are polled.
        waitUntil("views counted") { server.views("berlinMitte1") == viewsBefore + 1 }
        waitUntil("listened flag") {
            runBlocking { PersistentTourData.loadTourPointData(com.selvivan.tour.TourPointId("berlinMitte1"), app)?.listenedTo } == true
        }

        // the header's stop button
        activity.views(TourPointHeaderView::class.java).first { it.findViewById<TextView>(R.id.title).text == "Am Pariser Platz" }
            .findViewById<View>(R.id.stop_button).performClick()
        idleMain()
        assertEquals(PlayingState.STOPPED, state.playingState)
    }

    /**
     * NEXT moves to berlinMitte2, whose audio is ton-c.wav; PREV goes back. PLAY_PAUSE while
     * playing then pauses.
     */
    @Test
    fun notificationPlayerViewsAndMediaButtonControlPlayback() {
        val activity = openStationAndPressPlay("berlinMitte", "berlinMitte1", "Am Pariser Platz")

        press(PlayerNotificationAction.NEXT)
        awaitPlaying("berlinMitte2")
        assertEquals(DataSource.toDataSource(media("ton-c.wav")), mainPlayer().dataSource)
        press(PlayerNotificationAction.PREV)
        awaitPlaying("berlinMitte1")
        press(PlayerNotificationAction.PLAY_PAUSE)
        assertEquals(PlayingState.PAUSED, state.playingState)

        // the media button resumes
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)))
        // The broadcast is received synchronously enough that one idle shows playback resumed.
        idleMain()
        assertEquals(PlayingState.PLAYING, state.playingState)

        // big player: next, then collapse to the small player
        activity.findViewById<View>(R.id.player_big_next).performClick()
        deliverServiceStarts()
        awaitPlaying("berlinMitte2")
        // 1200 ms into the 2000 ms ton-c.wav gives "0:01 / 0:02" in the small player.
        advance(1200)
        activity.findViewById<View>(R.id.player_big_collapse).performClick()
        idleMain()
        assertTrue(activity.text(R.id.player_small_title).contains("Unter den Linden"))
        assertEquals("0:01 / 0:02", activity.text(R.id.player_small_position))

        activity.findViewById<View>(R.id.player_small_expand).performClick()
        idleMain()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.player_big_title).visibility)

        // stop from the big player ends the service
        activity.findViewById<View>(R.id.player_big_stop).performClick()
        idleMain()
        assertEquals(PlayingState.STOPPED, state.playingState)
        // The service stopped itself; the test then destroys it, as the system would, before
        // checking that audio focus was abandoned.
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        // and gives the audio focus back
        service!!.destroy()
        service = null
        assertNotNull(shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAbandonedAudioFocusListener)
    }

    @Test
    fun pauseWhileBufferingHoldsWhenTheTrackIsPrepared() {
        // the track takes a second to prepare
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(3000, 1000) }
        // With the 1000 ms preparation delay set above, the track stays in BUFFERING until the
        // clock moves.
        openStationAndPressPlay("berlinMitte", "berlinMitte1", "Am Pariser Platz", untilPlaying = false)
        deliverServiceStarts()
        assertEquals(PlayingState.BUFFERING, state.playingState)
        AudioPlayerService.controller!!.pause()

        // waitAdvancing moves the clock so the 1000 ms preparation delay can pass; waitUntil alone
        // would never get there.
        waitAdvancing("track prepared") { mainPlayer().state in setOf(ShadowMediaPlayer.State.PREPARED, ShadowMediaPlayer.State.STARTED) }
        assertEquals(PlayingState.PAUSED, state.playingState)
        // PREPARED rather than STARTED shows that the pause given during buffering held once the
        // track was ready.
        assertEquals(ShadowMediaPlayer.State.PREPARED, mainPlayer().state)
        AudioPlayerService.controller!!.playPause()
        assertEquals(PlayingState.PLAYING, state.playingState)
    }

    @Test
    fun lastPlayedStationResumesFromHeaderMenu() {
        openStationAndPressPlay("hamburgHafen", "hamburgHafen2", "In der Speicherstadt")
        // The service is gone, so only the stored last-played station can bring it back through
        // the menu item on another screen.
        service!!.destroy()
        service = null
        idleMain()

        val other = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        shadowOf(other).clickMenuItem(R.id.common_menu_player)
        // The start may be queued only after background work, so delivery is retried inside the
        // wait.
        waitUntil("last played station started") { deliverServiceStarts(); service != null }
        awaitPlaying("hamburgHafen2")
    }

    @Test
    fun audioCommentAtItsSecondPlaysSoundAndOpensCommentScreen() {
        openStationAndPressPlay("berlinMitte", "berlinMitte2", "Unter den Linden")
        // 1100 ms into berlinMitte2 is enough to reach the time at which the server's data places
        // the comment.
        advance(1100)

        val sound = app.resources.openRawResourceFd(R.raw.comment)
        val commentPlayer = players.last { it.audioAttributes?.usage == AudioAttributes.USAGE_NOTIFICATION }
        // Equal only because of the descriptor transform in setUp: the two sources compare by
        // startOffset.
        assertEquals(DataSource.toDataSource(FileDescriptor(), sound.startOffset, sound.length), commentPlayer.dataSource)
        // (closing the raw file's descriptor right after needs java.io opened to Robolectric on JDK 17)

        val comment = notification(AudioPlayerNotificationManager.AUDIO_COMMENT_NOTIFICATION_ID)
        assertNotNull(comment)
        assertEquals("Hier lohnt sich ein Blick in den Innenhof.", comment!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val opened = shadowOf(comment.contentIntent).savedIntent
        assertEquals(AudioCommentActivity::class.java.name, opened.component!!.className)
        assertEquals("comment3", opened.getStringExtra("commentId"))

        // without a comment id the screen still opens, with its station
        val screen = Robolectric.buildActivity(AudioCommentActivity::class.java,
            AudioCommentActivity.createIntent(app, TourId("berlinMitte"), TourPointId("berlinMitte2"), null)).setup().get()
        waitUntil("station shown") { screen.headerView?.binding?.subtitle?.text.toString() == "Unter den Linden" }
    }

    @Test
    fun finishedStationShowsNextStationAsTourSays() {
        // muenchenAltstadt: stationFinishedAction showNextStationOnMap
        val activity = openStationAndPressPlay("muenchenAltstadt", "muenchenAltstadt1", "Am Marienplatz")
        // Cleared so the next started activity read below is the one launched when the station
        // finishes.
        shadowOf(activity).clearNextStartedActivities()
        // 3500 ms is more than the 3000 ms of ton-a.wav, so the track completes.
        advance(3500)

        assertEquals(PlayingState.COMPLETED, state.playingState)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MapActivity::class.java.name, next.component!!.className)
        assertEquals("muenchenAltstadt2", next.getStringExtra("currentTourPoint"))
    }

    @Test
    fun previewOfUnpaidStationEndsWithPaymentDialog() {
        // berlinKreuzberg is not paid for, so the player is given vorschau.wav and a toast says it
        // is a preview.
        val activity = openStationAndPressPlay("berlinKreuzberg", "berlinKreuzberg1", "Am Landwehrkanal")
        assertEquals(DataSource.toDataSource(media("vorschau.wav")), mainPlayer().dataSource)
        assertEquals(app.getString(R.string.player_just_a_preview), ShadowToast.getTextOfLatestToast())
        // 1500 ms is more than the 1000 ms preview, which ends it and brings up the payment
        // dialog.
        advance(1500)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.player_was_only_preview), shadowOf(dialog).message.toString())
        // toggling the player afterwards asks no second time
        repeat(2) { shadowOf(activity).clickMenuItem(R.id.common_menu_player); idleMain() }
        // The same dialog instance means toggling the player twice opened no new one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun downloadedStationPlaysFromCachedFile() {
        // Loads the tour and stores its first audio file the way a download would, before any
        // screen is opened.
        val tour = runBlocking { TourWithPoints.getFromApi(PreferencesStore.getInstance(app).apiAccess, TourId("hamburgHafen"), null) }
        // The casts throw if either call did not succeed, which fails the test early.
        val audio = (tour as com.selvivan.http.ApiCallSuccess).value.points[0].audioFile()!!
        val cached = runBlocking { audio.loadAndStoreOnSdCard(app, TourId("hamburgHafen")) } as com.selvivan.http.ApiCallSuccess

        openStationAndPressPlay("hamburgHafen", "hamburgHafen1", "An den Landungsbrücken")
        // The player gets the stored file's name rather than the server URL.
        assertEquals(DataSource.toDataSource(cached.value.fileName), mainPlayer().dataSource)
    }
}
