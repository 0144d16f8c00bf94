/*
 * Forwards only user-made seek bar progress changes to a handler.
 */
package com.selvivan.common.ui

import android.widget.SeekBar

class SeekBarUserChangeListener(private val handler: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code arrives with fromUser false and is dropped, so setting it does
        // not reach the handler.
        if (fromUser) handler(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

}
