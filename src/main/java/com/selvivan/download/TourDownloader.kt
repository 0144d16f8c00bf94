/*
 * Downloads a tour's data, audio and image resources and, optionally, its offline map inside a
 * hosting service's lifecycle scope, and publishes progress through a LiveData status.
 * startDownload loads the tour, saves it, then downloads resources with at most ten running at
 * once while a separate coroutine reports the byte count every 200 ms, and finally downloads the
 * map style pack and tiles. Network failures on a resource are retried with growing waits, and any
 * other failure aborts the whole download. Whatever the outcome, the host is told when the
 * download has finished.
 */
package com.selvivan.download

import android.app.Service
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.selvivan.R
import com.selvivan.common.Logging
import com.selvivan.common.ui.BaseContextOrView
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallNetworkFailure
import com.selvivan.http.ApiCallSuccess
import com.selvivan.http.HttpDownloadMonitor
import com.selvivan.resource.Resource
import com.selvivan.tour.MinAndMaxZoom
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.Tour
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * S must be both an Android Service and a Host, so one object serves as the Context, the lifecycle
 * scope and the receiver of the finish callback.
 */
class TourDownloader<S>(
    val tourId: TourId,
    private val language: String,
    private val downloadMap: Boolean,
    private val service: S
) : BaseContextOrView, Logging where S : Service, S : TourDownloader.Host {

    /** The service running the download: DownloadService or TourDownloadJobService. */
    interface Host : LifecycleOwner {
        /**
         * Called from the finally block of startDownload, so it runs after success, failure, an
         * exception or cancellation alike.
         */
        fun downloadFinished(tourId: TourId)
    }

    /**
     * Stays null until startDownload runs, so calling cancel before that does nothing.
     */
    var job: Job? = null

    /**
     * Starts as notStarted; the resource and map byte counters are later replaced through copy on
     * the main thread.
     */
    val status = MutableLiveData(TourDownloadStatus.notStarted(tourId))

    fun startDownload() {
        // Runs in the service's lifecycleScope, so the download is cancelled when the service's
        // lifecycle is destroyed.
        job = service.lifecycleScope.launch(Dispatchers.Main) {
            try {
                val result = apiAccess.loadTourData(tourId, language)
                if (result is ApiCallSuccess)
                    downloadTourData(result.value)
                if (result is ApiCallFailure)
                    showToast(msg(R.string.guidedetails_tour_does_not_exist))
            } catch (e : CancellationException) {
                throw e /* must always be rethrown to finish the coroutine */
            } catch (throwable: Throwable) {
                logError("Tour download for tour $tourId finished with exception: " + throwable.message, throwable)
                showToast("Tour download failed: ${throwable.message}")
            } finally {
                service.downloadFinished(tourId)
            }
        }
    }

    fun cancel() {
        job?.cancel()
    }

    private suspend fun downloadTourData(tour: TourWithPoints) {
        showToast(msg(R.string.download_starting_download_of_guide, tour.tour.title))
        val sizeInfo = tour.sizeInfo(service)
        // Publishes the total still to fetch, counting the map only when downloadMap is set, with
        // both progress counters at zero.
        status.postValue(TourDownloadStatus(tour.id, tour.tour, sizeInfo.notDownloadedSize(downloadMap),0, 0))
        // The tour is saved before the early return, so its data is stored even when every
        // resource is already present.
        PersistentTourData.saveOrUpdate(tour, true, service)
        if (!sizeInfo.isSomethingToDownload)
            return
        // The finished toast appears only if the map step reports success.
        if (downloadResources(tour, sizeInfo))
            showToast(msg(R.string.download_finished, tour.tour.title))
    }

    /**
     * We use two concurrent coroutines: One for downloading everything and one for reporting. Only
     * simple long variables have to be synchronized.
     */
    private suspend fun downloadResources(tour: TourWithPoints, sizeInfo: TourSizeInfo): Boolean {
        val tourWithoutPoints = tour.tour
        downloadAudioAndImageResources(tourWithoutPoints, sizeInfo.resources)
        return downloadMapData(tour, sizeInfo.mapData)
    }

    private suspend fun downloadAudioAndImageResources(tour: Tour, sizeInfo: TourSizeInfo.Resources) {
        // coroutineScope returns only after every child has ended; if one child throws, its
        // siblings are cancelled and the exception reaches the catch in startDownload.
        coroutineScope { // scope for parallel downloads
            val downloadedSize = AtomicLong(0) // value shared between both coroutines
            val resourcesToProcessCount = AtomicInteger(sizeInfo.notDownloaded.size)
            // Every resource gets its own coroutine right away, but at most ten are past acquire
            // at any one time.
            val downloadPermits = Semaphore(10)
            sizeInfo.notDownloaded.forEach { resource ->
                launch(Dispatchers.IO) {
                    // Counts the bytes the monitor reported for this resource, so that after the
                    // download the total can be topped up to the declared size.
                    val readInDownload = AtomicLong(0)
                    downloadPermits.acquire()
                    try {
                        downloadAndSaveResource(resource, tour, 1, CountingDownloadMonitor { addedBytes ->
                            readInDownload.addAndGet(addedBytes)
                            downloadedSize.addAndGet(addedBytes)
                        })
                    } finally {
                        downloadPermits.release()
                    }
                    // Example: sizeInBytes 3000 with 1800 reported adds 1200, so this resource
                    // contributes exactly 3000 to the total.
                    downloadedSize.addAndGet(resource.sizeInBytes - readInDownload.get())
                    resourcesToProcessCount.decrementAndGet()
                    updateDownloadedResourceSize(downloadedSize.get())
                }
            }
            // Polls every 200 ms until the count reaches zero; when nothing is missing the count
            // starts at zero and the loop never runs.
            launch(Dispatchers.IO) {
                while (resourcesToProcessCount.get() > 0) {
                    delay(200)
                    updateDownloadedResourceSize(downloadedSize.get())
                }
            }
        }
        logInfo("All audio and image resources downloaded for tour ${tour.titleAndIdForLogging}")
        // The server-side download counter is incremented only when something was actually
        // missing.
        if (sizeInfo.notDownloadedSize <= 0)
            return
        apiAccess.incrementNumberOfTourDownloads(tour.id)
    }

    internal suspend fun updateDownloadedResourceSize(bytesDownloaded: Long) {
        // Switching to Main keeps the read and copy of status.value from interleaving with the
        // other update function.
        withContext(Dispatchers.Main) {
            status.value?.let {
                status.value = it.copy(currentResourcesBytes = bytesDownloaded)
            }
        }
    }

    internal suspend fun updateDownloadedMapSize(bytesDownloaded: Long) {
        withContext(Dispatchers.Main) {
            status.value?.let {
                status.value = it.copy(currentMapBytes = bytesDownloaded)
            }
        }
    }

    private suspend fun downloadMapData(tour: TourWithPoints, sizeInfo: TourSizeInfo.MapData): Boolean {
        // The map is skipped, and the step still counts as successful, when it was not requested,
        // is already complete or the tour has no zoom range.
        if (downloadMap && !sizeInfo.isDownloadedCompletely) {
            val minAndMaxZoom = tour.minAndMaxZoomForOfflineMapDownload()
            if (minAndMaxZoom != null)
                return downloadMapDataForZoom(minAndMaxZoom, tour, sizeInfo)
        }
        return true
    }

    private suspend fun downloadMapDataForZoom(minAndMaxZoom: MinAndMaxZoom, tour: TourWithPoints, sizeInfo: TourSizeInfo.MapData): Boolean {
        val mapDownloadUtil = MapDownloadUtil(baseContext())
        // If the style pack fails, no tiles are downloaded and the step returns false.
        if (!mapDownloadUtil.downloadStylePack())
            return false
        return mapDownloadUtil.downloadMapTiles(tour, minAndMaxZoom, sizeInfo, ::updateDownloadedMapSize)
    }

    internal suspend fun downloadAndSaveResource(res: Resource, tour: Tour, attempt: Int, countingDownloadMonitor: HttpDownloadMonitor) {
        // Gives a cancelled job a chance to stop before each attempt, including each retry.
        yield()
        when (val result = res.loadAndStoreOnSdCard(service, tour.id, countingDownloadMonitor)) {
            is ApiCallNetworkFailure -> {
                // Attempts 1 to 7 wait 100, 200, 1000, 5000, 10000, 20000 and 20000 ms, about 56 s
                // in all; the eighth network failure throws.
                if (attempt >= MAX_DOWNLOAD_ATTEMPTS) {
                    // The toast is launched in the service scope, so the cancellation that follows
                    // the throw does not stop it.
                    service.lifecycleScope.launch(Dispatchers.Main) {
                        showToast(msg(R.string.download_failed, tour.title, msg(R.string.download_no_internet_connection)))
                    }
                    throw TooManyDownloadFailures(res)
                }
                delay(WAIT_TIMES[attempt-1])
                logInfo("Attempt ${attempt+1} for downloading ${res.url}...")
                // The retry reuses the same monitor, so bytes reported by failed attempts stay in
                // the running total.
                downloadAndSaveResource(res, tour, attempt+1, countingDownloadMonitor)
            }
            is ApiCallFailure -> {
                service.lifecycleScope.launch(Dispatchers.Main) {
                    showToast(msg(R.string.download_failed, tour.title, result.errorAsString))
                }
                // Non-network failures are not retried.
                throw RuntimeException(result.errorAsString)
            }
            is ApiCallSuccess -> Unit
        }
    }

    override fun baseContext(): Context = service

    class CountingDownloadMonitor(val add: (Long) -> Unit) : HttpDownloadMonitor {
        /**
         * Every reported chunk is divided by 1.5, for example 3000 bytes are counted as 2000.
         */
        override fun numberOfBytesDownloaded(bytes: Int, url: String) = add((bytes/1.5).toLong())
    }

    class TooManyDownloadFailures(res: Resource) : Exception("Too many download failures for resource ${res.url}")

    companion object {
        private const val MAX_DOWNLOAD_ATTEMPTS = 8
        /**
         * Seven waits, one before each retry, matching MAX_DOWNLOAD_ATTEMPTS of eight.
         */
        private val WAIT_TIMES = listOf<Long>(100, 200, 1000, 5000, 10000, 20000, 20000)
    }

}
