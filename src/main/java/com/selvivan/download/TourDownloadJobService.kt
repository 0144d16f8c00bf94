/*
 * Runs each tour download as a JobScheduler job. The companion schedules a job keyed by the hash
 * of the tour id, carrying the tour id, language and map flag in a PersistableBundle. onStartJob
 * rebuilds a TourDownloader from those extras and stores it with its JobParameters under the tour
 * id. downloadFinished drops both and reports the job done, while onStopJob cancels the matching
 * downloader. A ServiceLifecycleDispatcher gives the service the Lifecycle it returns as a
 * LifecycleOwner.
 */
package com.selvivan.download

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.PersistableBundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ServiceLifecycleDispatcher
import com.selvivan.common.Logging
import com.selvivan.tour.TourId

class TourDownloadJobService : JobService(), Logging, TourDownloader.Host {

    companion object {
        private const val TOUR_ID_PARAM = "tourId"
        private const val DOWNLOAD_MAP_PARAM = "downloadMap"
        private const val LANGUAGE_PARAM = "language"

        fun startDownload(context: Context, tourId: TourId, language: String, downloadMap: Boolean) {
            startJob(context, tourId, language, downloadMap)
        }

        fun cancelDownload(tourId: TourId, context: Context) {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Uses the same hash as startJob, so it cancels the job scheduled for this tour.
            jobScheduler.cancel(tourId.value.hashCode())
        }

        private fun startJob(context: Context, tourId: TourId, language: String, downloadMap: Boolean) {
            // The same tour always hashes to the same id, so scheduling it again replaces its
            // pending job instead of adding another.
            val jobId = tourId.value.hashCode()
            val params = PersistableBundle()
            params.putString(TOUR_ID_PARAM, tourId.value)
            // Stored as 1 or 0; onStartJob treats only 1 as true.
            params.putInt(DOWNLOAD_MAP_PARAM, if (downloadMap) 1 else 0)
            params.putString(LANGUAGE_PARAM, language)

            val jobInfoBuilder = JobInfo.Builder(jobId, ComponentName(context, TourDownloadJobService::class.java))
                .setExtras(params)

            // On older releases no network requirement is set, so the job may run on any
            // connection or none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                jobInfoBuilder.setRequiredNetwork(
                    NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                        .build()
                )
            }

            val job = jobInfoBuilder.build()

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(job)
        }
    }

    private val downloaders = mutableMapOf<TourId, TourDownloader<TourDownloadJobService>>()
    private val jobParameters = mutableMapOf<TourId, JobParameters>()
    private val notifications by lazy { DownloadNotificationManager(this) }
    /**
     * Its onServicePre hooks must run before each matching super call so lifecycle events reach
     * observers in order.
     */
    private val dispatcher = ServiceLifecycleDispatcher(this)

    override fun getLifecycle(): Lifecycle =
        dispatcher.lifecycle

    override fun onCreate() {
        dispatcher.onServicePreSuperOnCreate()
        super.onCreate()
        notifications.createNotificationChannelIfNeeded()
    }

    @Deprecated("Deprecated in Java")
    override fun onStart(intent: Intent?, startId: Int) {
        dispatcher.onServicePreSuperOnStart()
        super.onStart(intent, startId)
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        if (params == null) {
            logError("DownloadJob started with null parameters")
            // Returning false tells the scheduler that no work is running for this job.
            return false
        }

        params.extras.apply {
            val tourId = TourId(getString(TOUR_ID_PARAM)!!)

            val downloader = TourDownloader(tourId, getString(LANGUAGE_PARAM)!!, getInt(DOWNLOAD_MAP_PARAM) == 1, this@TourDownloadJobService)
            // A job for a tour already in the maps replaces the earlier downloader and parameters.
            downloaders[tourId] = downloader
            jobParameters[tourId] = params
            downloader.startDownload()
        }
        // Returning true keeps the job running until downloadFinished calls jobFinished.
        return true
    }

    override fun downloadFinished(tourId: TourId) {
        downloaders[tourId]?.status?.removeObservers(this)
        downloaders.remove(tourId)
        // Passing false asks the scheduler not to reschedule the finished job; a tour with no
        // stored parameters is skipped.
        jobParameters.remove(tourId)?.let { jobFinished(it, false) }
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Missing extras give a null id, which matches no downloader.
        val tourId = params?.extras?.getString(TOUR_ID_PARAM)?.let { TourId(it) }
        val downloader = this.downloaders[tourId]
        if (downloader == null) {
            logInfo("Cannot cancel download, no downloader found for tourId.")
            return false
        }
        downloader.cancel()
        // True asks the scheduler to reschedule the stopped job later.
        return true
    }

    override fun onDestroy() {
        dispatcher.onServicePreSuperOnDestroy()
        super.onDestroy()
    }
}
