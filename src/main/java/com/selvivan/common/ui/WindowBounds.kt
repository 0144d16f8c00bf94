/*
 * Reports the activity window's width and height in pixels, choosing the platform API by Android
 * version.
 */
package com.selvivan.common.ui

import android.app.Activity
import android.os.Build

class WindowBounds(val width: Int, val height: Int) {
    companion object {
        fun create(activity: Activity): WindowBounds {
            // Up to Android 10 (Q) this reads the default display's size; later versions read the
            // current window metrics bounds.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                val display = activity.windowManager.defaultDisplay
                return WindowBounds(display.width, display.height)
            } else {
                val rect = activity.windowManager.currentWindowMetrics.bounds
                return WindowBounds(rect.width(), rect.height())
            }
        }
    }
}
