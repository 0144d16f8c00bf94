/*
 * Measures how many bytes of a tour's content are stored on the device, split into media resources
 * and map data. compute drops duplicate resources by URL and looks each one up in the media cache
 * in parallel batches. It then asks MapDownloadUtil what fraction of the map is stored and wraps
 * the results in TourSizeInfo. The derived totals are lazy or fixed at construction, so each
 * instance is a snapshot taken at compute time.
 */
package com.selvivan.download

import android.content.Context
import com.selvivan.resource.CachedMedia
import com.selvivan.resource.Resource
import com.selvivan.tour.TourId
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class TourSizeInfo private constructor(
    val tourId: TourId,
    val resources: Resources,
    val mapData: MapData
) {

    val downloadedSize by lazy { resources.downloadedSize + mapData.downloadedSize }

    /**
     * True while any resource is uncached or the map fraction is below 1.0.
     */
    val isSomethingToDownload by lazy {
        !resources.downloadedCompletely || !mapData.isDownloadedCompletely
    }

    /**
     * With false, map bytes are left out and only uncached resource bytes are counted.
     */
    fun notDownloadedSize(downloadMapData: Boolean) =
        when (downloadMapData) {
            true -> resources.notDownloadedSize + mapData.notDownloadedSize
            else ->  resources.notDownloadedSize
        }

    data class Resources(
        val all: List<Resource>,
        val downloadedUrls: Set<String>
    ) {
        val overallSize by lazy { all.resourcesSize() }

        val downloaded by lazy { all.filter { it.isDownloaded } }

        val downloadedSize by lazy { downloaded.resourcesSize() }

        val notDownloaded by lazy { all.filterNot { it.isDownloaded } }

        val notDownloadedSize by lazy { notDownloaded.resourcesSize() }

        val downloadedCompletely by lazy { notDownloaded.isEmpty() }

        /**
         * A resource counts as downloaded when its URL is in the set built by
         * verifyDownloadedUrls.
         */
        private val Resource.isDownloaded
            get() = downloadedUrls.contains(url)

        private fun List<Resource>.resourcesSize() =
            sumOf { it.sizeInBytes }
    }

    data class MapData(
        val expectedOverallSize: Long,
        val fractionDownloaded: Double
    ) {
        val isDownloadedCompletely = fractionDownloaded >= 1.0

        /**
         * Truncates toward zero: 1000 expected bytes at fraction 0.4567 gives 456 downloaded and
         * 544 not downloaded, so the two parts always add up to the expected size.
         */
        val downloadedSize: Long = (expectedOverallSize * fractionDownloaded).toLong()

        val notDownloadedSize: Long = expectedOverallSize - downloadedSize
    }

    companion object {
        suspend fun compute(
            tourId: TourId,
            allResources: List<Resource>,
            mapDownloadSizeInBytes: Long,
            context: Context
        ): TourSizeInfo {
            // A file shared by several entries is counted and looked up once.
            val distinctResources = allResources.distinctBy { it.url }
            val resourcesInfo = Resources(
                all = distinctResources,
                downloadedUrls = verifyDownloadedUrls(distinctResources, context)
            )
            val downloadUtil = MapDownloadUtil(context)
            val mapInfo = MapData(
                expectedOverallSize = mapDownloadSizeInBytes,
                fractionDownloaded = downloadUtil.mapDownloadedFraction(tourId)
            )
            return TourSizeInfo(
                tourId = tourId,
                resources = resourcesInfo,
                mapData = mapInfo
            )
        }

        private suspend fun verifyDownloadedUrls(
            distinctResources: List<Resource>,
            context: Context
        ): Set<String> {
            // Concurrent map because coroutines in the same chunk write to it in parallel.
            val foundCachedResources = ConcurrentHashMap<Resource, String>()

            withContext(Dispatchers.IO) {
                // Look up the cache in chunks of 50 parallel lookups
                for (chunk in distinctResources.chunked(50)) {
                    // Waits for every launch in the chunk before the next chunk starts, so at most
                    // 50 lookups run at a time.
                    coroutineScope {
                        for (resource in chunk) {
                            launch {
                                val cachedMedia = CachedMedia.loadByUrl(resource.url, context)
                                if (cachedMedia != null) {
                                    foundCachedResources[resource] = cachedMedia.url
                                }
                            }
                        }
                    }
                }
            }
            // Holds the URLs of the cache entries, which isDownloaded compares against each
            // resource's url.
            return foundCachedResources.values.toSet()
        }
    }
}
