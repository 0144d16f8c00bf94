/*
 * Downloads and inspects Mapbox offline data for tours: one shared style pack through the
 * OfflineManager, and one tile region per tour in a TileStore keyed by the tour id's value. Mapbox
 * reports each result through callbacks, so every suspend method keeps the outcome in an
 * AtomicReference that stays null until a callback fires, and polls it with delay until it is set.
 * When the waiting coroutine is cancelled, the tile and style downloads cancel the Mapbox
 * operation and rethrow. Failures are logged, and tile failures are also shown as toasts on the
 * main dispatcher.
 */
package com.selvivan.download

import android.content.Context
import com.selvivan.R
import com.selvivan.common.Logging
import com.selvivan.common.ui.BaseContextOrView
import com.selvivan.map.MapUtil
import com.selvivan.tour.MinAndMaxZoom
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import com.mapbox.bindgen.Value
import com.mapbox.common.NetworkRestriction
import com.mapbox.common.TileDataDomain
import com.mapbox.common.TileRegionErrorType
import com.mapbox.common.TileRegionLoadOptions
import com.mapbox.common.TileStore
import com.mapbox.maps.MapInitOptions
import com.mapbox.maps.OfflineManager
import com.mapbox.maps.StylePackLoadOptions
import com.mapbox.maps.TilesetDescriptorOptions
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MapDownloadUtil(
    private val offlineManager: OfflineManager,
    private val context: Context,
) : Logging, BaseContextOrView {

    /**
     * Built on first use, so the store and its access token option are set up once per instance
     * and shared by the tile load, removal and progress lookups.
     */
    private val tileStore: TileStore by lazy {
        TileStore.create().apply {
            setOption("mapbox-access-token", TileDataDomain.MAPS, Value(MapUtil.mapboxAccessToken))
        }
    }

    override fun baseContext(): Context = context

    /**
     * Downloads the map area for the provided tour.
     * Returns true if the download was successful.
     */
    suspend fun downloadMapTiles(
        tour: TourWithPoints,
        zoom: MinAndMaxZoom,
        sizeInfo: TourSizeInfo.MapData,
        updateProgress: suspend (Long) -> Unit,
    ): Boolean {
        // The descriptor covers the fixed style between the tour's min and max zoom at the
        // device's display density, and carries the style pack options so the style's resources
        // are included.
        val tilesetDescriptor = offlineManager.createTilesetDescriptor(
            TilesetDescriptorOptions.Builder()
                .styleURI(STYLE_TO_DOWNLOAD)
                .minZoom(zoom.minZoom.toByte())
                .maxZoom(zoom.maxZoom.toByte())
                .pixelRatio(context.resources.displayMetrics.density)
                .stylePackOptions(stylePackLoadOptions)
                .build()
        )

        // The region is stored under the tour id and tagged with it as metadata;
        // NetworkRestriction.NONE lets the load use any network, and expired tiles are accepted.
        val tileRegionLoadOptions = TileRegionLoadOptions.Builder()
            .geometry(tour.boundsForOfflineMapDownload().toPolygon())
            .descriptors(listOf(tilesetDescriptor))
            .acceptExpired(true)
            .metadata(Value(tour.id.value))
            .networkRestriction(NetworkRestriction.NONE)
            .build()

        // Null means still running, true means success and false means failure. The completion
        // callback writes it and the polling loop below reads it.
        val tileDownloadFinished = AtomicReference<Boolean?>(null)
        val progress = AtomicReference<Double>(0.0)
        val start = System.currentTimeMillis()

        val cancelable =
            tileStore.loadTileRegion(tour.id.value, tileRegionLoadOptions, { p ->
                if (p.requiredResourceCount == 0L) {
                    progress.set(1.0)
                } else {
                    // For example, 250 of 1000 resources completed stores 0.25.
                    progress.set(p.completedResourceCount.toDouble() / p.requiredResourceCount)
                }
            }) {
                it.fold({ error ->
                    if (error.type == TileRegionErrorType.TILE_COUNT_EXCEEDED) {
                        // Logging and the toast are posted to the main dispatcher from the Mapbox
                        // callback, while the failure flag is set at once.
                        GlobalScope.launch(Dispatchers.Main) {
                            logError("Mapbox tile count limit exceeded for tour ${tour.id}: ${error.message}")
                            showToast(msg(R.string.download_map_tiles_exceeded))
                        }
                        tileDownloadFinished.set(false)
                    } else {
                        GlobalScope.launch(Dispatchers.Main) {
                            logError("Error downloading offline region for tour ${tour.id}: ${error.type} ${error.message}")
                            showToast(msg(R.string.download_map_failed))
                        }
                        tileDownloadFinished.set(false)
                    }
                }, {
                    tileDownloadFinished.set(true)
                })
            }

        try {
            // Every 100 ms the latest fraction is scaled to the expected byte size: an expected
            // size of 20,000,000 at progress 0.25 reports 5,000,000. The loop ends as soon as
            // either completion branch sets the flag.
            while (tileDownloadFinished.get() == null) {
                val updateProgressTo = (sizeInfo.expectedOverallSize * progress.get()).toLong()
                updateProgress(updateProgressTo)
                delay(100)
            }
        } catch (e: CancellationException) {
            cancelable.cancel()
            throw e
        }

        // True only when the success branch ran; any error branch leaves false.
        val ret = tileDownloadFinished.get() == true
        if (ret) logInfo("Map tiles downloaded successfully in ${System.currentTimeMillis() - start} ms.")
        return ret
    }

    /**
     * Deletes the tile region for the provided tourId.
     */
    fun deleteMapTiles(tourId: TourId) {
        // Uses the same id as the key passed to loadTileRegion.
        tileStore.removeTileRegion(tourId.value)
    }

    /**
     * Downloads the default style pack.
     * Returns true if the download was successful.
     */
    suspend fun downloadStylePack(): Boolean {
        // An existing pack that is complete and not expired is reused without a new download.
        if (isStylePackDownloaded()) {
            logInfo("Style pack already downloaded.")
            return true
        }

        val stylePackDownloadFinished = AtomicReference<Boolean?>(null)
        logInfo("Downloading style pack...")
        val start = System.currentTimeMillis()
        val cancelable = offlineManager.loadStylePack(
            STYLE_TO_DOWNLOAD,
            stylePackLoadOptions,
            { progress ->
                logInfo("Progress: ${progress.completedResourceSize} - ${progress.completedResourceCount}")
            },
            { expected ->
                expected.fold({ error ->
                    logError("Error downloading style pack: ${error.type} ${error.message}")
                    stylePackDownloadFinished.set(false)
                }) {
                    stylePackDownloadFinished.set(true)
                }
            })

        try {
            // Unlike the tile download, no progress reaches the caller here; the loop only waits
            // for the completion callback.
            while (stylePackDownloadFinished.get() == null) {
                delay(100)
            }
        } catch (e: CancellationException) {
            cancelable.cancel()
            throw e
        }

        val ret = stylePackDownloadFinished.get() == true
        if (ret) logInfo("Style pack downloaded successfully in ${System.currentTimeMillis() - start} ms.")
        return ret
    }

    /**
     * Checks if the style pack has been fully downloaded and can be used.
     */
    private suspend fun isStylePackDownloaded(): Boolean {
        val stylePackAlreadyExists = AtomicReference<Boolean?>(null)
        // The pack counts as missing when the lookup fails, when its expiry date is already past,
        // or when fewer resources are completed than required. A pack without an expiry date is
        // not treated as expired.
        offlineManager.getStylePack(STYLE_TO_DOWNLOAD) {
            it.fold({
                stylePackAlreadyExists.set(false)
            }, { stylePack ->
                if (stylePack.expires?.before(Date()) == true || stylePack.completedResourceCount < stylePack.requiredResourceCount) {
                    stylePackAlreadyExists.set(false)
                } else {
                    stylePackAlreadyExists.set(true)
                }
            })
        }

        while (stylePackAlreadyExists.get() == null) {
            delay(50)
        }

        // Non-null here because the loop only exits after the callback has stored a value.
        return stylePackAlreadyExists.get()!!
    }

    /**
     * Returns the downloaded fraction (between 0 and 1) of the map tileset for the tour.
     */
    suspend fun mapDownloadedFraction(tourId: TourId): Double {
        val res = AtomicReference<Double?>(null)
        // A missing region or lookup error yields 0.0, a region needing no resources yields 1.0,
        // and otherwise 3 of 4 resources yields 0.75.
        tileStore.getTileRegion(tourId.value) {
            it.fold({
                res.set(0.0)
            }, { region ->
                if (region.requiredResourceCount == 0L) {
                    res.set(1.0)
                } else {
                    res.set(region.completedResourceCount.toDouble() / region.requiredResourceCount.toDouble())
                }
            })
        }
        while (res.get() == null) {
            delay(50)
        }

        return res.get()!!
    }

    companion object {
        private const val STYLE_TO_DOWNLOAD = "mapbox://styles/mapbox/streets-v11"
        /**
         * Shared by the tile descriptor and the style pack download, so both accept expired style
         * resources.
         */
        private val stylePackLoadOptions =
            StylePackLoadOptions.Builder().acceptExpired(true).build()

        private const val STYLE_PACK_EXPECTED_SIZE = 6_500_000.0

        /**
         * Lets callers write MapDownloadUtil(context), which builds an OfflineManager from the
         * default resource options for that context.
         */
        operator fun invoke(context: Context): MapDownloadUtil {
            return MapDownloadUtil(
                offlineManager = OfflineManager(MapInitOptions.getDefaultResourceOptions(context)),
                context = context
            )
        }
    }
}
