/*
 * Ties each player use to an Android audio stream: music or notification.
 */
package com.selvivan.audioplayer

import android.media.AudioManager

enum class MediaPlayerType(val streamType: Int) {
    PLAY_AUDIO_GUIDES(streamType = AudioManager.STREAM_MUSIC),
    PLAY_COMMENT_NOTIFICATION(streamType = AudioManager.STREAM_NOTIFICATION)
}
