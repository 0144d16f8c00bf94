/*
 * An immutable snapshot of the player: the current point, position, track length, buffering
 * percentage and playing state, from which the boolean flags and formatted strings are derived.
 * Per-point queries compare point IDs, so any point other than the current one reads as STOPPED.
 * stopped is the empty state with no point and no known length.
 */
package com.selvivan.audioplayer

import android.graphics.Bitmap
import com.selvivan.resource.AudioResource
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.PointWithTour
import kotlin.math.roundToInt

/**
 * State of the audio player service.
 */
data class AudioPlayerState(
  val currentPoint: PointWithTour?,
  val currentPositionMillis: Int,
  val trackLengthMillis: Int?,
  val bufferingPercentage: Int?,
  val playingState: PlayingState,
  val currentPointImage: Bitmap? = null,
) {
  val playing = playingState == PlayingState.PLAYING
  val playingOrBuffering = playingState.playingOrBuffering
  val preparing = playingState == PlayingState.BUFFERING

  fun playingStateForPoint(tourPoint: FullTourPoint): PlayingState {
    return if (isCurrentPoint(tourPoint)) {
      playingState
    } else {
      PlayingState.STOPPED
    }
  }

  fun isPlayingPoint(tourPoint: FullTourPoint) = playing && isCurrentPoint(tourPoint)

  fun isCurrentPoint(tourPoint: FullTourPoint) = currentPoint?.point?.id == tourPoint.id

  /**
   * Returns 0.0 when the length is unknown or zero, which avoids a division by zero. For example,
   * 45000 of 180000 ms gives 0.25.
   */
  val currentPositionFraction: Double get() {
    return if (trackLengthMillis != null && trackLengthMillis > 0) {
      currentPositionMillis.toDouble() / trackLengthMillis
    } else {
      0.0
    }
  }

  /**
   * Rounds to the nearest second (1499 gives 1, 1500 gives 2). formatMillis instead truncates
   * (1999 becomes 1 second).
   */
  fun getCurrentPositionSeconds() = (currentPositionMillis / 1000.0).roundToInt()

  val currentPositionFormatted get() = formatMillis(currentPositionMillis)

  val trackLengthFormatted get() = trackLengthMillis?.let { formatMillis(it) }

  companion object {
    fun formatMillis(millis: Int): String {
      val seconds = (millis / 1000)
      return AudioResource.formatAsMinutes(seconds)
    }

    val stopped =
      AudioPlayerState(
        null,
        0,
        null,
        0,
        PlayingState.STOPPED,
      )
  }
}
