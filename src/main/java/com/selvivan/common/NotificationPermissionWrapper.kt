package com.selvivan.common

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Kann verwendet werden, um vor dem Starten einer Aktion mit Notifications die Permission dafür zu erfragen, sollte sie noch nicht erteilt sein.
 */
class NotificationPermissionWrapper(private val activity: ComponentActivity, private var doWithOrWithoutNotificationPermission: () -> Unit = {}) : Logging {

    /**
     * attention: Must be called in onCreate()
     */
    private val requestNotificationPermissionLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean -> doWithOrWithoutNotificationPermission() }

    // Replaces the stored action, so a pending permission result will run the latest one.
    fun doWithOrWithoutNotificationPermission(f: () -> Unit) {
        doWithOrWithoutNotificationPermission = f
        execute()
    }

    fun execute() {
        // POST_NOTIFICATIONS is only a runtime permission from API 33. Older versions run the
        // action directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                doWithOrWithoutNotificationPermission()
            } else {
                // The action then runs asynchronously from the launcher callback, not before this
                // returns.
                requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            doWithOrWithoutNotificationPermission()
        }
    }


}
