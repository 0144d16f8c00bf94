/*
 * Wraps one Android MediaPlayer, registers itself as all four of its listeners, and publishes
 * every change as an immutable MediaPlayerState through LiveData. Control calls read the current
 * PlayingState and move between states. play resets the player, sets audio attributes, lets the
 * caller set the source in a coroutine, then prepares asynchronously, and onPrepared starts
 * playback. While the state is PLAYING, a coroutine on the lifecycle scope polls the position
 * every 500 ms. State is written with LiveData setValue, which needs the main thread.
 */
package com.selvivan.audioplayer

import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import com.selvivan.common.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MediaPlayerWrapper(
    private val playerType: MediaPlayerType,
    private val lifecycleScope: LifecycleCoroutineScope
) :
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnBufferingUpdateListener,
    Logging {

    /**
     * Position poller from trackCurrentPosition; pause, completion, error, stop and release cancel
     * it.
     */
    private var updateCurrentPositionJob: Job? = null

    internal val player = MediaPlayer()

    /**
     * Null until the first write; changeState and playingState treat null as the stopped state.
     */
    val state = MutableLiveData<MediaPlayerState>()

    val playingState: PlayingState
        get() = state.value?.playingState ?: PlayingState.STOPPED

    /**
     * Seek target kept by seekTo while BUFFERING and applied once in onPrepared.
     */
    private var seekToRequest: Int? = null

    init {
        player.setOnPreparedListener(this)
        player.setOnBufferingUpdateListener(this)
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
    }

    /**
     * Read-modify-write helper: a buffering update of 40 copies the current state and replaces
     * only bufferingPercentage.
     */
    private fun changeState(change: (old: MediaPlayerState) -> MediaPlayerState) {
        val old = state.value ?: MediaPlayerState.stopped
        state.value = change(old)
    }

    /**
     * Replaces the whole state with the player's duration and position 0. Fields from earlier
     * updates are not copied over.
     */
    override fun onPrepared(player: MediaPlayer) {
        val duration = player.duration
        // A pause while buffering holds: the prepared player waits for resume() to start it.
        val paused = playingState == PlayingState.PAUSED
        if (!paused) player.start()
        state.value = MediaPlayerState(duration, 0, null, null, if (paused) PlayingState.PAUSED else PlayingState.PLAYING)

        // A seek requested while buffering is applied only now that the player is prepared, and
        // cleared first so it runs once.
        seekToRequest?.let {
            seekToRequest = null
            player.seekTo(it)
        }

        // When paused, this coroutine ends at once because its loop needs PLAYING, and resume
        // starts a new one.
        trackCurrentPosition()
    }

    fun setVolume(volume: Float) {
        player.setVolume(volume, volume)
    }

    override fun onCompletion(player: MediaPlayer) {
        stopTrackingCurrentPosition()
        changeState { it.copy(playingState = PlayingState.COMPLETED) }
    }

    override fun onBufferingUpdate(player: MediaPlayer, percentage: Int) {
        changeState {
            it.copy(bufferingPercentage = percentage)
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     * After reset the player has no source, and resume ignores ERROR, so only play starts it
     * again.
     */
    override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        logInfo("Error in MediaPlayer: $what, extra: $extra")
        stopTrackingCurrentPosition()
        player.reset()

        state.value = MediaPlayerState(null, 0, what, null, PlayingState.ERROR)
        return true
    }

    private fun trackCurrentPosition() {
        // Cancelling first keeps at most one poller running.
        updateCurrentPositionJob?.cancel()
        updateCurrentPositionJob = lifecycleScope.launch(Dispatchers.Main) {
            // The loop ends by itself once the state leaves PLAYING. Three seconds of playback
            // give about six position updates.
            while (playingState == PlayingState.PLAYING) {
                changeState { it.copy(currentPositionMillis = player.currentPosition) }
                delay(500)
            }
        }
    }

    private fun stopTrackingCurrentPosition() {
        updateCurrentPositionJob?.cancel()
    }

    fun release() {
        player.release()
        state.value = MediaPlayerState.stopped
        stopTrackingCurrentPosition()
    }

    /**
     * From STOPPED it prepares again, and onPrepared then starts playback. From PAUSED it starts
     * directly, and all other states are ignored.
     */
    fun resume() {
        if (playingState == PlayingState.STOPPED) {
            player.prepareAsync()
            changeState {
                it.copy(
                    bufferingPercentage = 0,
                    playingState = PlayingState.BUFFERING
                )
            }
        } else if (playingState == PlayingState.PAUSED) {
            player.start()
            changeState {
                it.copy(
                    playingState = PlayingState.PLAYING
                )
            }
            trackCurrentPosition()
        }
    }

    /**
     * Exceptions from reset are swallowed, so the ERROR state published above stays in place.
     */
    private fun handleGeneralPlayingError(e: Throwable) {
        logError("Error playing audio file: ${e.message}", e)
        state.value = MediaPlayerState(null, 0, null, null, PlayingState.ERROR)
        try {
            player.reset()
        } catch (_: Throwable) {
        }
    }

    /**
     * The source setter is suspend, so it can load data before prepareAsync. An
     * IllegalStateException from it or from prepareAsync reruns the whole sequence from reset.
     */
    fun play(audioSourceSetter: suspend (MediaPlayer) -> Unit) {
        try {
            state.value = MediaPlayerState(null, 0, null, null, PlayingState.BUFFERING)
            player.reset()
            setAudioAttributes()

            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    audioSourceSetter(player)
                    player.prepareAsync()
                } catch (e: IllegalStateException) {
                    play(audioSourceSetter)
                } catch (e: Throwable) {
                    handleGeneralPlayingError(e)
                }
            }

        } catch (e: Throwable) {
            handleGeneralPlayingError(e)
        }
    }

    /**
     * The stream type comes from playerType, and each playerType case adds its own usage and
     * content type.
     */
    private fun setAudioAttributes() {
        val builder = AudioAttributes.Builder()
            .setLegacyStreamType(playerType.streamType)
        when (playerType) {
            MediaPlayerType.PLAY_AUDIO_GUIDES -> {
                builder
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            }

            MediaPlayerType.PLAY_COMMENT_NOTIFICATION -> {
                builder
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            }
        }

        player.setAudioAttributes(builder.build())
    }

    /**
     * BUFFERING or PLAYING pauses, and PAUSED resumes. STOPPED, COMPLETED or ERROR start fresh
     * through play.
     */
    fun playPause(audioSourceSetter: suspend (MediaPlayer) -> Unit) {
        if (playingState.active) {
            if (playingState != PlayingState.PAUSED) {
                pause()
            } else {
                resume()
            }
        } else {
            play(audioSourceSetter)
        }
    }

    /**
     * A pause made during BUFFERING is the one onPrepared honours by not starting the player.
     */
    fun pause() {
        if (playingState.active && playingState != PlayingState.PAUSED) {
            player.pause()
            changeState { it.copy(playingState = PlayingState.PAUSED) }
            stopTrackingCurrentPosition()
        }
    }

    /**
     * In STOPPED, COMPLETED or ERROR the seek is dropped.
     */
    fun seekTo(millis: Int) {
        if (playingState.playingOrPaused) {
            player.seekTo(millis)
            changeState {
                it.copy(currentPositionMillis = millis)
            }
        } else if (playingState == PlayingState.BUFFERING) {
            // media player seemingly does not permit seeking before it has prepared to play
            // the audio file. Remember where to seek to and do so when the media player has prepared.
            seekToRequest = millis
            changeState {
                it.copy(currentPositionMillis = millis)
            }
        }
    }

    fun stop() {
        // An active player is stopped. Otherwise the player is reset, and any exception from reset
        // is ignored.
        val wasActive = playingState.active
        state.value = MediaPlayerState.stopped
        stopTrackingCurrentPosition()

        if (wasActive) {
            player.stop()
        } else {
            try {
                player.reset()
            } catch (_: Throwable) {
            }
        }
    }

}
