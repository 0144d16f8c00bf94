/*
 * Runs tour downloads inside a foreground service and publishes their progress through a shared
 * LiveData list. Callers use the companion: startDownload sends an intent whose extras
 * onStartCommand turns into one TourDownloader per tour, while cancelDownload reaches the running
 * instance directly. Each downloader's status is appended to downloadStatus and observed to
 * refresh the notifications. The first download's observer also moves the service to the
 * foreground. When downloadFinished arrives, the tour leaves both collections, and the service
 * stops itself once none remain.
 */
package com.selvivan.download

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.selvivan.common.BaseService
import com.selvivan.common.ui.withPreviousValue
import com.selvivan.tour.TourId

class DownloadService : BaseService(), TourDownloader.Host {

    companion object {
        private const val TOUR_ID_PARAM = "tourId"
        private const val DOWNLOAD_MAP_PARAM = "downloadMap"
        private const val LANGUAGE_PARAM = "language"

        /**
         * Lives in the companion, so it can be read without a reference to the service; entries
         * are appended in onStartCommand and removed in downloadFinished.
         */
        val downloadStatus = MutableLiveData<List<LiveData<TourDownloadStatus>>>()

        val currentDownloadStatus: List<LiveData<TourDownloadStatus>>
            get() = downloadStatus.value ?: emptyList()

        /**
         * Set in onCreate and cleared in onDestroy; while it is null, cancelDownload does nothing.
         */
        private var instance: DownloadService? = null

        fun startDownload(context: Context, tourId: TourId, language: String, downloadMap: Boolean) {
            startService(context, tourId, language, downloadMap)
        }

        fun cancelDownload(tourId: TourId) {
            instance?.cancelDownload(tourId)
        }

        private fun startService(context: Context, tourId: TourId, language: String, downloadMap: Boolean) {
            val intent = Intent(context, DownloadService::class.java)
            intent.putExtra(TOUR_ID_PARAM, tourId.value)
            intent.putExtra(DOWNLOAD_MAP_PARAM, downloadMap)
            intent.putExtra(LANGUAGE_PARAM, language)
            ContextCompat.startForegroundService(context, intent)
        }
    }

    private val downloaders = LinkedHashMap<TourId, TourDownloader<DownloadService>>()
    private val notifications by lazy { DownloadNotificationManager(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        notifications.createNotificationChannelIfNeeded()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // A null intent, as a sticky restart may deliver, starts nothing.
        intent?.let { nonNullIntent ->
            val firstDownload = downloaders.isEmpty()

            val tourId = TourId(nonNullIntent.getStringExtra(TOUR_ID_PARAM)!!)

            // A second request for a tour that is already downloading is ignored, even if its
            // language or map flag differs.
            if (!downloaders.containsKey(tourId)) {
                val downloader = TourDownloader(tourId,
                    nonNullIntent.getStringExtra(LANGUAGE_PARAM)!!,
                    nonNullIntent.getBooleanExtra(DOWNLOAD_MAP_PARAM, true), this)
                downloaders[tourId] = downloader
                downloadStatus.value = currentDownloadStatus + listOf(downloader.status)
                downloader.startDownload()

                downloader.status.withPreviousValue().observe(this) { (previous, current) ->
                    // Go to the foreground once the first download has loaded its tour
                    if (firstDownload && previous?.tour == null) {
                        val notificationId = notifications.notificationId(0)
                        startForeground(notificationId, notifications.createNotification(current))
                    }
                    notifications.updateNotifications(currentDownloadStatus.mapNotNull { it.value })
                }
            }
        }

        return START_STICKY
    }

    fun cancelDownload(tourId: TourId) {
        downloaders[tourId]?.cancel()
    }

    override fun downloadFinished(tourId: TourId) {
        downloaders[tourId]?.status?.removeObservers(this)
        downloaders.remove(tourId)
        // Entries are matched by the tour id inside the status value, so an entry whose tour has
        // not loaded yet goes as well.
        downloadStatus.value = currentDownloadStatus.filter { it.value?.tourId != tourId }

        // The service stops only after the last tracked download has finished.
        if (downloaders.isEmpty()) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Downloads still running when the service is destroyed are cancelled along with it.
        downloaders.values.forEach { it.cancel() }
        instance = null
    }
}
