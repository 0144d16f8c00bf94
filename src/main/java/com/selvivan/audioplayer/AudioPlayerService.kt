/*
 * Runs audio-guide playback for tour points as a started service and keeps one shared playback
 * state in companion LiveData that other code can observe. Callers use the companion API: when no
 * instance is registered, play stores the point in pointToPlay and starts the foreground service;
 * otherwise it forwards to the live instance. On first start, init takes audio focus, creates the
 * media player wrapper, plays any pending point and starts observing. Player updates are merged
 * into the shared state, and each distinct state refreshes the notification, records finished
 * points, shows errors and stops the service once playback is inactive. onDestroy unregisters the
 * instance and resets the state.
 */
package com.selvivan.audioplayer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import com.selvivan.R
import com.selvivan.common.BaseService
import com.selvivan.tour.FinishedTourPointsStore
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.LastPlayedStore
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.PointWithTour
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioPlayerService : BaseService(), AudioPlayerController {

    private var audioManager: AudioManager? = null
    private var mediaPlayer: MediaPlayerWrapper? = null

    private val notifications: AudioPlayerNotificationManager by lazy {
        AudioPlayerNotificationManager(this, lifecycleScope)
    }

    /**
     * Guards init so that later onStartCommand calls, such as those from notification buttons,
     * only handle their action.
     */
    private var initialized = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        init(intent)

        // A sticky restart may deliver a null intent, which init tolerates because every use of
        // the intent is null-checked.
        return START_STICKY
    }

    private fun init(intent: Intent?) {
        if (!initialized) {
            initialized = true
            // Keeps the flag true even when the start did not come through startIfNeeded.
            serviceStarted.set(true)
            // Once registered, controller is non-null and companion play calls go straight to this
            // instance instead of through pointToPlay.
            instance.set(this)

            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager!!.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
            audioManager!!.registerMediaButtonEventReceiver(ComponentName(this, MediaButtonReceiver::class.java))

            mediaPlayer = MediaPlayerWrapper(MediaPlayerType.PLAY_AUDIO_GUIDES, lifecycleScope)

            // getAndSet(null) consumes the pending point, so a later onStartCommand cannot replay
            // it.
            pointToPlay.getAndSet(null)?.let {
                play(it)
                startForeground(AudioPlayerNotificationManager.PLAY_NOTIFICATION_ID, notifications.createNotification(it))
            }

            observeMediaPlayer()

            logInfo("selvivan Audio Player service started")
        }

        // Received data from notification buttons
        intent?.getStringExtra(PlayerActionParam)?.let {
            handleNotificationAction(PlayerNotificationAction.valueOf(it))
        }
    }

    @MainThread
    internal fun changeState(change: (AudioPlayerState) -> AudioPlayerState) {
        // Falls back to the stopped state if the LiveData holds null; the setter must run on the
        // main thread.
        _state.value = change(_state.value ?: AudioPlayerState.stopped)
    }

    private fun observeMediaPlayer() {
        mediaPlayer?.state?.observe(this) { playerState ->
            changeState {
                it.copy(
                    currentPositionMillis = playerState.currentPositionMillis,
                    trackLengthMillis = playerState.trackLengthMillis
                        ?: state.trackLengthMillis,
                    bufferingPercentage = playerState.bufferingPercentage,
                    playingState = playerState.playingState
                )
            }
        }

        // distinctUntilChanged stops equal states from repeating notification updates and
        // finished-point writes.
        _state.distinctUntilChanged().observe(this) { state ->
            notifications.updateNotification()

            if (state.playingState == PlayingState.STOPPED || state.playingState == PlayingState.COMPLETED) {
                currentPoint?.let {
                    FinishedTourPointsStore(this)
                        .addFinishedPoint(it.tourId, it.id)
                }
            }
            if (state.playingState == PlayingState.ERROR) {
                showToast(msg(R.string.player_error), true)
            }
            // Any inactive state stops the service, which leads to onDestroy and a reset of the
            // shared state.
            if (!state.playingState.active) {
                stopSelf()
            }
        }
    }

    private val audioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        var playingBeforeLoss = false

        override fun onAudioFocusChange(focusChange: Int) {
            // Gains are positive and losses negative. For example, a transient loss while playing
            // stores true and pauses; the next gain then resumes.
            if (focusChange > 0) {
                if (playingBeforeLoss) {
                    mediaPlayer?.resume()
                }
            } else {
                playingBeforeLoss = state.playing

                if (playingBeforeLoss) {
                    pause()
                }
            }
        }
    }

    /**
     * NEXT and PREV only act when a neighbouring point with audio exists, and then they mark the
     * point being left as finished.
     */
    private fun handleNotificationAction(action: PlayerNotificationAction) {
        when (action) {
            PlayerNotificationAction.PLAY_PAUSE -> playPause()
            PlayerNotificationAction.STOP -> stop()
            PlayerNotificationAction.NEXT -> {
                state.currentPoint?.let {
                    it.nextPointWithAudio()?.let { next ->
                        play(PointWithTour(next, it.tourWithPoints))

                        FinishedTourPointsStore(this)
                            .addFinishedPoint(it.tourId, it.id)
                    }
                }
            }
            PlayerNotificationAction.PREV -> {
                state.currentPoint?.let {
                    it.previousPointWithAudio()?.let { prev ->
                        play(PointWithTour(prev, it.tourWithPoints))

                        FinishedTourPointsStore(this)
                            .addFinishedPoint(it.tourId, it.id)
                    }
                }
            }
        }
    }

    // commands, methods

    companion object {
        /**
         * Intent extra key whose value is the name of a PlayerNotificationAction.
         */
        const val PlayerActionParam = "playerAction"

        private val instance = AtomicReference<AudioPlayerService?>()

        val controller: AudioPlayerController?
            get() = instance.get()

        private val _state: MutableLiveData<AudioPlayerState> =
            MutableLiveData(AudioPlayerState.stopped)

        val stateLiveData: LiveData<AudioPlayerState> = _state

        val state: AudioPlayerState
            get() = _state.value ?: AudioPlayerState.stopped

        /**
         * Holds a point requested before the service registered itself; init plays it.
         */
        private val pointToPlay = AtomicReference<PointWithTour?>()

        // API

        fun togglePlaying(point: PointWithTour, context: Context) {
            // Pauses when this exact point is already playing; otherwise plays it, starting the
            // service if needed.
            if (state.isPlayingPoint(point.point)) {
                controller?.pause()
            } else {
                play(point, context)
            }
        }

        fun play(point: PointWithTour, context: Context) {
            if (controller == null) {
                pointToPlay.set(point)

                startIfNeeded(context)
            } else {
                controller?.play(point)
            }
        }

        private fun startIfNeeded(context: Context) {
            // getAndSet makes sure only one start request is sent until onDestroy clears the flag.
            // Two quick play calls before startup send one start; the second overwrites
            // pointToPlay, so init plays the later point.
            if (!serviceStarted.getAndSet(true)) {
                ContextCompat.startForegroundService(
                    context,
                    Intent(context, AudioPlayerService::class.java)
                )
            }
        }

        val serviceStarted = AtomicBoolean(false)
    }

    override fun seekTo(millis: Int) {
        mediaPlayer?.seekTo(millis)
    }

    override fun pause() {
        // If the player is in an inactive state, pausing falls back to stop.
        if (mediaPlayer?.playingState?.let { !it.active } == true) {
            stop()
        } else {
            mediaPlayer?.pause()
        }
    }

    override fun stop() {
        mediaPlayer?.stop()
    }

    override fun playPause() {
        // Without a current point nothing happens; the lambda gives the wrapper a way to load the
        // current point's audio into the player.
        currentPoint?.let {
            mediaPlayer?.playPause { player ->
                setCurrentPointAsMediaPlayerSource(it.point, player)
            }
        }
    }

    override fun play(pointWithTour: PointWithTour) {
        // Points with neither a preview nor an audio file URL are ignored.
        if (pointWithTour.point.previewOrAudioFileUrl() == null) {
            return
        }

        // Re-playing the current point while it is active resumes it instead of reloading it.
        if (currentPoint == pointWithTour) {
            if (mediaPlayer?.playingState?.active == true) {
                mediaPlayer?.resume()
                return
            }
        }

        // Switches to BUFFERING with the metadata length and clears the old image before loading
        // starts.
        changeState {
            it.copy(
                currentPoint = pointWithTour,
                trackLengthMillis = pointWithTour.point.previewOrAudioFile()
                    ?.lengthInMilliSeconds,
                playingState = PlayingState.BUFFERING,
                currentPointImage = null
            )
        }

        (pointWithTour.point.photo.quadraticMiddle ?: pointWithTour.tour.photo.quadraticMiddle)?.let { quadratic ->
            lifecycleScope.launch(Dispatchers.Main) {
                // The image loads asynchronously and is applied only if the point is still
                // current, so a slow load for an earlier point cannot overwrite a newer one.
                quadratic.loadAsBitmap(pointWithTour.tourId, this@AudioPlayerService)?.let { bitmap ->
                    if (state.isCurrentPoint(pointWithTour.point)) {
                        changeState { it.copy(currentPointImage = bitmap) }
                    }
                }
            }
        }

        mediaPlayer?.play {
            setCurrentPointAsMediaPlayerSource(pointWithTour.point, it)
        }

        trackPlayingOfPoint(pointWithTour.point, this)
    }

    private fun trackPlayingOfPoint(point: FullTourPoint, context: Context) {
        // save this point as last played and mark it as "listened to"
        lifecycleScope.launch(Dispatchers.Main) {
            LastPlayedStore(context).saveLastPlayedTourPoint(point)
            PersistentTourData.setListenedTo(point.id, context)

            // Playing any point resets the dismissed-notification flag for every station of its
            // tour, if at least one was dismissed.
            if (PersistentTourData.numberOfDismissedStationsInTour(point.tourId, context) > 0) {
                PersistentTourData.setNotificationDismissedForAllStationsInTour(
                    point.tourId,
                    false,
                    context
                )
            }

            // track playing in BackEnd
            apiAccess.incrementNumberOfViews(point.id, point.tourId, false)
        }
    }

    /**
     * Suspends while the resource loads into the given player; for preview audio it also shows a
     * toast saying only a preview plays.
     */
    private suspend fun setCurrentPointAsMediaPlayerSource(
        point: FullTourPoint,
        player: MediaPlayer
    ) {
        point.previewOrAudioFile()?.let { resource ->
            resource.setResourceInMediaPlayer(player, this)

            if (point.audioData.hasPreview) {
                showToast(msg(R.string.player_just_a_preview), true)
            }
        }
    }

    /**
     * Read from the shared companion state, so it matches what observers see.
     */
    private val currentPoint: PointWithTour?
        get() = state.currentPoint

    override fun onDestroy() {
        logInfo("Destroying AudioPlayerService...")

        super.onDestroy()

        // Clearing the instance and the start flag lets the next companion play start a new
        // service.
        instance.set(null)
        serviceStarted.set(false)

        _state.value = AudioPlayerState.stopped

        // The player is released and focus is abandoned with the same listener object that was
        // used to request it.
        mediaPlayer?.release()
        notifications.reset()
        audioManager?.abandonAudioFocus(audioFocusChangeListener)

        logInfo("AudioPlayerService successfully shut down.")
    }
}
