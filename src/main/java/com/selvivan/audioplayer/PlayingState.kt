/*
 * Playback states, each with four grouping flags. For example, PAUSED is active, stopped-or-paused
 * and playing-or-paused, but not playing-or-buffering.
 */
package com.selvivan.audioplayer

enum class PlayingState(val active: Boolean, val stoppedOrPaused: Boolean, val playingOrBuffering: Boolean, val playingOrPaused: Boolean) {
    STOPPED(false, true, false, false),
    BUFFERING(true, false, true, false),
    PAUSED(true, true, false, true),
    PLAYING(true, false, true, true),
    COMPLETED(false, true, false, false),
    ERROR(false, true, false, false)
}
