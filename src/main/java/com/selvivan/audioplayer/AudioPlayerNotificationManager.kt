/*
 * Builds and posts the media notification for the tour point now playing, reading all player
 * values from the shared AudioPlayerService.state. It also raises a separate notification and a
 * short chime when playback reaches a second that has an audio comment. createNotification(point)
 * makes sure the channel exists and returns a notification for the caller to use. Each
 * updateNotification call re-posts the notification under PLAY_NOTIFICATION_ID and checks for
 * comments once per distinct second. Every button is a PendingIntent back to AudioPlayerService
 * that carries a PlayerNotificationAction name. reset releases the chime player and cancels both
 * notifications.
 */
package com.selvivan.audioplayer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleCoroutineScope
import com.selvivan.R
import com.selvivan.comment.Comment
import com.selvivan.comment.ui.AudioCommentActivity
import com.selvivan.common.Logging
import com.selvivan.common.PendingIntentUtil
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.ui.details.TourPointDetailsActivity

/**
 * Notification manager for audio playback. Keeps track if there are audio comments for the current
 * playing position.
 */
class AudioPlayerNotificationManager(
  val context: Context,
  lifecycleCoroutineScope: LifecycleCoroutineScope,
) : Logging {
  /**
   * Derived from the app URL scheme string; lazy so resources are only read on first use.
   */
  private val notificationChannelID: String by lazy {
    getString(R.string.app_url_scheme) + "-audio"
  }
  private val notificationManager: NotificationManager by lazy {
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
  }

  /**
   * A separate player, kept at 40% volume, used only for the comment chime and independent of the
   * main track.
   */
  private val notificationPlayer =
    MediaPlayerWrapper(MediaPlayerType.PLAY_COMMENT_NOTIFICATION, lifecycleCoroutineScope)
  /**
   * The last rounded playback second that was checked for comments. -1 means none yet, so the
   * first check always runs. Because updateNotification can run several times within one second,
   * this stops the same comment from chiming repeatedly.
   */
  private var lastCheckedSecondForAudioComment = -1

  init {
    notificationPlayer.setVolume(0.4f)
  }

  companion object {
    const val PLAY_NOTIFICATION_ID = 1
    const val AUDIO_COMMENT_NOTIFICATION_ID = 2

    /**
     * The getter reads the service's state on each access instead of holding a snapshot.
     */
    private val state: AudioPlayerState
      get() {
        return AudioPlayerService.state
      }
  }

  fun reset() {
    notificationPlayer.release()
    notificationManager.cancel(PLAY_NOTIFICATION_ID)
    notificationManager.cancel(AUDIO_COMMENT_NOTIFICATION_ID)
  }

  /**
   * Create a notification for the specified point without updating the current AudioPlayerState.
   */
  fun createNotification(point: PointWithTour): Notification {
    // From Android O on, a notification needs an existing channel, and creating a channel again
    // with the same ID is allowed.
    createNotificationChannelIfNeeded()

    return createNotification(point.point.title, point)
  }

  private fun createNotification(
    title: String,
    point: PointWithTour,
  ): Notification {
    val builder = NotificationCompat.Builder(context, notificationChannelID)
    builder.setContentIntent(createIntentForTourPointDetails(point))
    builder.setContentTitle(title)
    builder.setContentText(point.point.shortDescription)
    builder.setPriority(NotificationCompat.PRIORITY_HIGH)
    builder.setSmallIcon(R.drawable.ic_play_arrow_white_24dp)
    builder.setTicker(title)
    builder.setSound(null)
    builder.setLargeIcon(state.currentPointImage)
    builder.setVibrate(null)
    // Swiping the notification away sends STOP to the service.
    builder.setDeleteIntent(createActionIntent(PlayerNotificationAction.STOP))

    // The index is zero-based, so the third of five points shows "3 / 5". The position and length
    // in parentheses are added only when the track length is known.
    var subtitle = "${point.positionInTour + 1} / ${point.tour.numberOfPoints}"
    state.trackLengthMillis?.let { trackLength ->
      val posFormatted = AudioPlayerState.formatMillis(state.currentPositionMillis)
      val trackLengthFormatted = AudioPlayerState.formatMillis(trackLength)
      subtitle += " ($posFormatted / $trackLengthFormatted)"
    }
    builder.setSubText(subtitle)
    builder.setShowWhen(false)

    // The actions are, in order: previous (if there is one), play/pause, stop, next (if there is
    // one). firstButton moves the compact range past previous. For example, with both previous and
    // next there are four actions (indices 0 to 3), so numButtons is 4 and the compact view shows
    // 1, 2, 3. With next only, it shows 0, 1, 2. With neither, it shows 0, 1.
    var numButtons = 2
    val firstButton = if (state.currentPoint?.previousPointWithAudio() != null) 1 else 0
    // add prev button
    if (firstButton == 1) {
      numButtons++
      builder.addAction(
        NotificationCompat.Action(
          R.drawable.baseline_skip_previous_white_36,
          getString(R.string.player_tourpointdetails_previous),
          createActionIntent(PlayerNotificationAction.PREV),
        ),
      )
    }
    // add play/pause button
    if (state.playingOrBuffering) {
      // Pause is also shown while buffering, so a tap during loading sends the same PLAY_PAUSE
      // action.
      builder.addAction(
        NotificationCompat.Action(
          R.drawable.ic_pause_white_36dp,
          getString(R.string.common_pause_playing),
          createActionIntent(PlayerNotificationAction.PLAY_PAUSE),
        ),
      )
    } else {
      builder.addAction(
        NotificationCompat.Action(
          R.drawable.ic_play_arrow_white_36dp,
          "Play",
          createActionIntent(PlayerNotificationAction.PLAY_PAUSE),
        ),
      )
    }
    // add stop button
    builder.addAction(
      NotificationCompat.Action(
        R.drawable.baseline_stop_white_36,
        getString(R.string.common_stop),
        createActionIntent(PlayerNotificationAction.STOP),
      ),
    )
    // add next button
    if (state.currentPoint?.nextPointWithAudio() != null) {
      numButtons++
      builder.addAction(
        NotificationCompat.Action(
          R.drawable.baseline_skip_next_white_36,
          getString(R.string.player_tourpointdetails_next),
          createActionIntent(PlayerNotificationAction.NEXT),
        ),
      )
    }

    // compact view shows play/pause, stop and the next button if it exists, never the previous button
    val numCompactButtons = (firstButton until numButtons).toList().toIntArray()

    // The MediaStyle cancel button routes to STOP as well, matching the delete intent.
    builder.setStyle(
      androidx.media.app.NotificationCompat.MediaStyle()
        .setShowCancelButton(true)
        .setCancelButtonIntent(createActionIntent(PlayerNotificationAction.STOP))
        .setShowActionsInCompactView(*numCompactButtons),
    )

    return builder.build()
  }

  /**
   * Each action gets its own Intent action string so that PendingIntents for different actions do
   * not compare equal and replace one another. The extra carries the same name for the service to
   * dispatch on.
   */
  private fun createActionIntent(action: PlayerNotificationAction): PendingIntent {
    val intent = Intent(context, AudioPlayerService::class.java)
    intent.putExtra(AudioPlayerService.PlayerActionParam, action.name)
    intent.action = "gm_playeraction_" + action.name
    return PendingIntentUtil.createForService(context, intent)
  }

  private fun createIntentForTourPointDetails(point: PointWithTour): PendingIntent {
    val intent =
      TourPointDetailsActivity.createIntentForMapOrDetails(
        context,
        point.tourWithPoints,
        point.point,
      )
    // add a unique action to differentiate from other calls. otherwise it uses an existing instance
    intent.action = "AudioPlayer-" + point.id.value
    return PendingIntentUtil.createForActivity(context, intent)
  }

  /**
   * Does nothing when no point is loaded. While buffering, the title is replaced by the loading
   * text, and comments are checked only while actually playing, not while paused or buffering.
   */
  fun updateNotification() {
    val point = state.currentPoint ?: return
    val title = if (state.preparing) getString(R.string.common_loading) else point.point.title
    if (state.playing) {
      checkCommentNotification(state.getCurrentPositionSeconds(), point)
    }
    val notification = createNotification(title, point)
    notificationManager.notify(PLAY_NOTIFICATION_ID, notification)
  }

  private fun checkCommentNotification(
    currentPositionSeconds: Int,
    point: PointWithTour,
  ) {
    // A comment fires only when its positionInAudioFile equals a second seen here. If several
    // comments share that second, only the first one in the list is used.
    if (lastCheckedSecondForAudioComment != currentPositionSeconds) {
      lastCheckedSecondForAudioComment = currentPositionSeconds
      val comment =
        point.point.audioComments.firstOrNull { it.positionInAudioFile == currentPositionSeconds }
      comment?.let {
        playNotification(R.raw.comment)
        // Comment notifications share one ID, so a later comment replaces the earlier one.
        createAudioCommentsNotification(it, point)
      }
    }
  }

  private fun createAudioCommentsNotification(
    comment: Comment,
    point: PointWithTour,
  ) {
    val builder = NotificationCompat.Builder(context, notificationChannelID)
    builder.setContentIntent(createAudioCommentsActivityIntent(comment, point))
    builder.setContentTitle(
      context.getString(
        R.string.comments_audio_comment_at,
        comment.positionFormatted,
      ),
    )
    builder.setContentText(comment.text)
    builder.setPriority(NotificationCompat.PRIORITY_HIGH)
    builder.setSmallIcon(R.drawable.ic_comment_white_18dp)
    builder.setSound(null)
    builder.setVibrate(null)
    builder.setShowWhen(false)
    builder.setOngoing(false)
    notificationManager.notify(AUDIO_COMMENT_NOTIFICATION_ID, builder.build())
  }

  private fun createAudioCommentsActivityIntent(
    comment: Comment,
    point: PointWithTour,
  ): PendingIntent {
    val intent =
      AudioCommentActivity.createIntent(context, point.tourId, point.id, comment.id)
    // add a unique action to differentiate from other calls. otherwise it uses an existing instance
    intent.action = "AudioComment-" + comment.id.value
    return PendingIntentUtil.createForActivity(context, intent)
  }

  /**
   * The chime's data source is set inside the play callback, and the descriptor is closed right
   * after setDataSource. A missing raw resource is only logged.
   */
  private fun playNotification(id: Int) {
    notificationPlayer.play { player ->
      val afd = context.resources.openRawResourceFd(id)
      if (afd == null) {
        logError("Notification audio file does not exist!")
      } else {
        player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        afd.close()
      }
    }
  }

  private fun getString(stringId: Int): String = context.resources.getString(stringId)

  /**
   * Below Android O no channel is needed. LOW importance keeps this channel silent, and public
   * lockscreen visibility shows the full content there.
   */
  private fun createNotificationChannelIfNeeded() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel =
        NotificationChannel(
          notificationChannelID,
          getString(R.string.app_name) + " Audio",
          NotificationManager.IMPORTANCE_LOW,
        )
      channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      notificationManager.createNotificationChannel(channel)
    }
  }
}
