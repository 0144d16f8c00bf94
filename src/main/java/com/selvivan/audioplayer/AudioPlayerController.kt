package com.selvivan.audioplayer

import com.selvivan.tour.PointWithTour

/**
 * External interface to control the AudioPlayerService.
 */
interface AudioPlayerController {
  /**
   * Play the specified point with its associated tour audio track.
   * @param pointWithTour The point to play.
   */
  fun play(pointWithTour: PointWithTour)

  /**
   * Pause playback if playing, resume playback otherwise.
   */
  fun playPause()

  /**
   * Pause playback.
   */
  fun pause()

  /**
   * Stop playback.
   */
  fun stop()

  /**
   * Seeks to the specified time.
   * @param millis The position in milliseconds.
   */
  fun seekTo(millis: Int)
}
