/*
 * Builds the ongoing notification for autoplay on a low-importance channel, which is registered
 * only on Android O and newer. createNotificationAndChannel registers the channel before building
 * the default text; later updates can call createNotification directly with their own text and an
 * optional point. Tapping opens the point's details when a point is given, otherwise the current
 * autoplay tour's details, and sets no content intent when there is no current tour. Both the
 * close action and the media-style cancel button send the cancel action to AutoPlayService.
 */
package com.selvivan.autoplay

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.selvivan.R
import com.selvivan.common.Logging
import com.selvivan.common.PendingIntentUtil
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.ui.details.TourDetailsActivity
import com.selvivan.tour.ui.details.TourPointDetailsActivity

class AutoPlayNotificationManager(val context: Context) : Logging {

    val manager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * The same id is passed to the channel and to every builder, so notifications always target
     * the channel created here.
     */
    private val notificationChannelID: String by lazy {
        context.getString(R.string.app_url_scheme) + "-autoPlay"
    }

    /**
     * Below API O channels do not exist, so nothing is done and the builder's priority applies
     * instead.
     */
    private fun createNotificationChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                    notificationChannelID,
                    context.getString(R.string.app_name) + " AutoPlay",
                    NotificationManager.IMPORTANCE_LOW
            )

            // Lets the full notification content show on the lock screen.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            manager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * On O and newer the channel must exist before a notification using it is posted; calling this
     * first keeps that order.
     */
    fun createNotificationAndChannel(): Notification {

        createNotificationChannelIfNeeded()

        return createDefaultNotification()
    }

    fun createDefaultNotification(): Notification {
        val text = context.getString(R.string.autoplay_next_station_will_be_played)
        return createNotification(text)
    }

    /**
     * The title is fixed; only the text and the tap target vary.
     */
    fun createNotification(text: String, tourPoint: PointWithTour? = null): Notification {
        val builder = NotificationCompat.Builder(context, notificationChannelID)

        var intentToPoint: PendingIntent? = if (tourPoint != null) {
            createIntentForTourPointDetails(tourPoint)
        }  else null

        // Falls back to the tour details when no point was given.
        if (intentToPoint == null) {
            intentToPoint = createIntentForTourDetails()
        }

        if (intentToPoint != null) {
            builder.setContentIntent(intentToPoint)
        }

        builder.setContentTitle(context.getString(R.string.autoplay_looking_for_next_station))
        builder.setContentText(text)

        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        builder.setSmallIcon(R.drawable.ic_gps_fixed_dark_24dp)

        // No sound, no vibration and no timestamp, so repeated updates of this notification stay
        // quiet.
        builder.setSound(null)
        builder.setVibrate(null)
        builder.setShowWhen(false)

        // This close action is index 0, the one kept in the compact view below.
        builder.addAction(
            NotificationCompat.Action(
                R.drawable.ic_baseline_close_black_36,
                context.getString(R.string.common_close),
                createCancelActionIntent()
            )
        )

        // Fully qualified to tell the media MediaStyle apart from the imported core
        // NotificationCompat.
        builder.setStyle(
             androidx.media.app.NotificationCompat.MediaStyle()
                .setShowCancelButton(true)
                .setCancelButtonIntent(createCancelActionIntent())
                .setShowActionsInCompactView(0))

        return builder.build()
    }

    private fun createCancelActionIntent(): PendingIntent {
        val intent = Intent(context, AutoPlayService::class.java)
        intent.putExtra(AutoPlayService.ActionParam, AutoPlayService.cancelAction)
        // Pending intents are matched without comparing extras, so a distinct action keeps this
        // cancel intent apart from other intents for the service.
        intent.action = "gm_autoplayaction_cancel"
        return PendingIntentUtil.createForService(context, intent)
    }

    private fun createIntentForTourDetails(): PendingIntent? {
        // No current tour gives null, leaving the notification without a content intent.
        val id = AutoPlayService.currentTourId.value ?: return null
        val intent = TourDetailsActivity.createIntent(id, context)
        // The tour id in the action makes pending intents for different tours distinct.
        intent.action = "AutoPlayService-${id.value}"
        // Brings an existing details screen forward instead of stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        return PendingIntentUtil.createForActivity(context, intent)
    }

    private fun createIntentForTourPointDetails(point: PointWithTour): PendingIntent {
        val intent = TourPointDetailsActivity.createIntentForMapOrDetails(context, point.tourWithPoints, point.point)
        // The point id in the action makes pending intents for different points distinct.
        intent.action = "AutoPlayService-${point.id.value}"
        return PendingIntentUtil.createForActivity(context, intent)
    }
}
