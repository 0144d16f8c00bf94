/*
 * Maps media-button broadcasts to a play/pause toggle on the player service's controller.
 */
package com.selvivan.audioplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import com.selvivan.common.Logging

class MediaButtonReceiver : BroadcastReceiver(), Logging {
    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
            val event: KeyEvent = intent.extras?.get(Intent.EXTRA_KEY_EVENT) as? KeyEvent
                    ?: return

            // Only a finished, uncancelled press counts, so each press toggles once, not on both
            // down and up.
            if (event.action == KeyEvent.ACTION_UP && !event.isCanceled) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                    KeyEvent.KEYCODE_MEDIA_PLAY,
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        // Play, pause and play/pause keys all toggle; with no controller set,
                        // nothing happens.
                        AudioPlayerService.controller?.playPause()
                    }
                }
            }
        }
    }
}
