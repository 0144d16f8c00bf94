/*
 * Builds PendingIntents that start an activity or a service, marking them immutable from API 23
 * on, where FLAG_IMMUTABLE exists, and passing no flags on older releases.
 */
package com.selvivan.common

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

object PendingIntentUtil {

    /**
     * With equal request codes, intents differing only in extras map to the same PendingIntent.
     */
    fun createForActivity(context: Context, intent: Intent, requestCode: Int = 0) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(context, requestCode, intent, 0)
        }

    fun createForService(context: Context, intent: Intent, requestCode: Int = 0) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getService(context, requestCode, intent, 0)
        }
}
