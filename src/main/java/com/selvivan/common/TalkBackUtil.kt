package com.selvivan.common

import android.content.Context
import android.view.accessibility.AccessibilityManager

object TalkBackUtil {
    /** True when a spoken-feedback service such as TalkBack is on. */
    fun isTalkBackActive(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Touch exploration separates spoken feedback from other services that merely enable
        // accessibility.
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }
}
