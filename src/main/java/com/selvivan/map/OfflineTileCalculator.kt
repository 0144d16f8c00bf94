/*
 * Chooses a zoom range of map tiles for downloading an area and estimates the size of that
 * download. It uses a table of tiles per square kilometer for each zoom and a cap of 2000 tiles.
 */
package com.selvivan.map

import com.selvivan.common.Logging
import com.selvivan.geodata.GeoRect
import com.selvivan.tour.MinAndMaxZoom

object OfflineTileCalculator : Logging {

    const val MinZoom = 10
    const val MaxZoom = 16
    private const val MaxTilesPerTour = 2000
    private const val averageMapTileSize = 30 * 1024

    private val mapTilesPerSquareKilometer = listOf(
        16 to 10.54,
        15 to 2.84,
        14 to 0.86,
        13 to 0.26,
        12 to 0.11,
        11 to 0.05,
        10 to 0.02,
        9 to 0.007,
        8 to 0.0025,
        7 to 0.0008,
    )

    fun minAndMaxZoomForDownloadingRect(rect: GeoRect): MinAndMaxZoom? {
        val areaInSquareKilometers = rect.areaInSquareKilometers()
        // The table is searched from zoom 16 down. For 1000 km², zoom 16 needs 10540 tiles, zoom
        // 15 needs 2840 and zoom 14 needs 860, so 14 is chosen. Areas above 2.5 million km² give
        // null.
        val maxZoom = mapTilesPerSquareKilometer.find {
            it.second * areaInSquareKilometers <= MaxTilesPerTour
        }?.first

        return maxZoom?.let {
            if (it < MinZoom) MinAndMaxZoom(5, it) else MinAndMaxZoom(MinZoom, it)
        }
    }

    fun approximateDownloadSizeInBytes(rect: GeoRect): Long {
        val areaInSquareKilometers = rect.areaInSquareKilometers()
        val zoom = minAndMaxZoomForDownloadingRect(rect)

        zoom?.let {
            // Only tiles at the maximum zoom are counted, at 30 KiB each: 100 km² gives 1054
            // tiles, or 32,378,880 bytes.
            return mapTilesPerSquareKilometer.find { it.first == zoom.maxZoom }?.let {
                (it.second * areaInSquareKilometers * averageMapTileSize).toLong()
            } ?: 0
        }

        return 0
    }
}
