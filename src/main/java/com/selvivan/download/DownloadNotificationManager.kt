/*
 * Shows one ongoing, low-priority notification for each active tour download, keyed by its
 * position in the list. updateNotifications posts or replaces notifications for the current list,
 * cancels ids left over from a longer earlier list, then records the new count. createNotification
 * builds each one with a tap action that opens TourDownloadActivity for that tour. On Android O
 * and newer, createNotificationChannelIfNeeded has to run before anything is posted, because every
 * builder targets that channel id.
 */
package com.selvivan.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.selvivan.R
import com.selvivan.common.Logging
import com.selvivan.common.PendingIntentUtil
import com.selvivan.common.ui.BaseContextOrView
import com.selvivan.download.ui.TourDownloadActivity

class DownloadNotificationManager(val context: Context) : Logging, BaseContextOrView {
    companion object {
        private const val DOWNLOAD_NOTIFICATION_ID = 1000
    }

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val downloadsNotificationChannelId: String = context.getString(R.string.app_url_scheme) + "-downloads"
    /**
     * Holds the count posted by the previous update, so the next call knows which ids to cancel.
     */
    private var lastNumberOfNotifications = 0
    fun updateNotifications(downloads: List<TourDownloadStatus>) {
        downloads.forEachIndexed { index: Int, tourDownloadStatus: TourDownloadStatus ->
            notificationManager.notify(notificationId(index), createNotification(tourDownloadStatus))
        }
        // If the previous list had 3 entries and the new one has 1, ids 1001 and 1002 are
        // cancelled.
        for (idx in downloads.size until lastNumberOfNotifications) {
            notificationManager.cancel(notificationId(idx))
        }
        lastNumberOfNotifications = downloads.size
    }

    /**
     * Index 0 maps to 1000 and index 1 to 1001, so reposting at the same index replaces a
     * notification instead of adding one.
     */
    fun notificationId(index : Int): Int {
        return DOWNLOAD_NOTIFICATION_ID + index
    }

    fun createNotification(status: TourDownloadStatus): Notification {
        // Notification Builder
        val notiBuilder = NotificationCompat.Builder(context, downloadsNotificationChannelId)

        val resultIntent = TourDownloadActivity.createIntent(context, status.tourId)
        // Gives each tour's intent its own action, because extras are ignored when PendingIntents
        // are matched.
        resultIntent.action = "TourDownload-" + status.tourId.value
        val resultPendingIntent: PendingIntent = PendingIntentUtil.createForActivity(context, resultIntent)

        notiBuilder.setContentIntent(resultPendingIntent)

        notiBuilder.setContentTitle(msg(R.string.download_download_for, status.tourTitle))
        notiBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
        notiBuilder.setSound(null)
        notiBuilder.setVibrate(null)
        // At 0 percent the text is the starting message; at 42 it becomes the progress label
        // followed by ": 42 % (" and the megabyte progress.
        notiBuilder.setContentText(if (status.percentageComplete == 0) msg(R.string.download_starting_download)
            else msg(R.string.download_progress) + ": ${status.percentageComplete} % (${status.progressInMegabytes})")

        notiBuilder.setSmallIcon(R.drawable.ic_file_download_dark_24dp)
        notiBuilder.setTicker(msg(R.string.download_download_for, status.tourTitle))
        // An ongoing notification cannot be swiped away while the download runs.
        notiBuilder.setOngoing(true)
        return notiBuilder.build()
    }

    fun createNotificationChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's low importance mirrors the low priority set on each builder for
            // versions before O.
            val channel = NotificationChannel(downloadsNotificationChannelId, msg(R.string.app_name) + " Downloads", NotificationManager.IMPORTANCE_LOW)
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)

            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun baseContext(): Context = context

}
