/*
 * Holds one snapshot of player progress and status as an immutable value.
 */
package com.selvivan.audioplayer

data class MediaPlayerState(
    val trackLengthMillis: Int?,
    val currentPositionMillis: Int,
    val errorCode: Int?,
    val bufferingPercentage: Int?,
    val playingState: PlayingState,
) {
    companion object {
        /**
         * Reset state: position zero, STOPPED, and no length, error or buffering value.
         */
        val stopped = MediaPlayerState(
            trackLengthMillis = null,
            currentPositionMillis = 0,
            errorCode = null,
            bufferingPercentage = null,
            playingState = PlayingState.STOPPED
        )
    }
}
