// Stand-in for Mapbox Common (com.mapbox.common, part of Mapbox Maps SDK v10, not served here):
// TileStore and its option and result types. There is one process-wide store; loadTileRegion
// counts the web-mercator tiles that the region's geometry covers at the descriptors' zoom
// levels, reports progress and completes at once, keeping the region for getTileRegion until
// removeTileRegion.
package com.mapbox.common

import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.StylePackLoadOptions
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.sin

fun interface Cancelable {
    fun cancel()
}

enum class TileDataDomain { MAPS, NAVIGATION, SEARCH, ADAS }

enum class NetworkRestriction { NONE, DISALLOW_EXPENSIVE, DISALLOW_ALL }

enum class TileRegionErrorType { CANCELED, DOES_NOT_EXIST, TILESET_DESCRIPTOR, DISK_FULL, OTHER, TILE_COUNT_EXCEEDED }

data class TileRegionError(val type: TileRegionErrorType, val message: String)

/** What a TilesetDescriptorOptions described: the style and zoom range to load. */
class TilesetDescriptor internal constructor(
    val styleURI: String,
    val minZoom: Byte,
    val maxZoom: Byte,
    val pixelRatio: Float,
    val stylePackOptions: StylePackLoadOptions?,
)

data class TileRegion(
    val id: String,
    val requiredResourceCount: Long,
    val completedResourceCount: Long,
    val completedResourceSize: Long,
    val expires: Date?,
    /** The metadata given in the load options (kept for tests). */
    val metadata: Value?,
)

data class TileRegionLoadProgress(
    val completedResourceCount: Long,
    val completedResourceSize: Long,
    val requiredResourceCount: Long,
)

class TileRegionLoadOptions private constructor(
    val geometry: Geometry?,
    val descriptors: List<TilesetDescriptor>,
    val acceptExpired: Boolean,
    val metadata: Value?,
    val networkRestriction: NetworkRestriction,
) {
    class Builder {
        private var geometry: Geometry? = null
        private var descriptors: List<TilesetDescriptor> = emptyList()
        private var acceptExpired = false
        private var metadata: Value? = null
        private var networkRestriction = NetworkRestriction.NONE

        fun geometry(geometry: Geometry?): Builder = apply { this.geometry = geometry }
        fun descriptors(descriptors: List<TilesetDescriptor>?): Builder = apply { this.descriptors = descriptors.orEmpty().toList() }
        fun acceptExpired(acceptExpired: Boolean): Builder = apply { this.acceptExpired = acceptExpired }
        fun metadata(metadata: Value?): Builder = apply { this.metadata = metadata }
        fun networkRestriction(networkRestriction: NetworkRestriction): Builder = apply { this.networkRestriction = networkRestriction }
        fun build(): TileRegionLoadOptions =
            TileRegionLoadOptions(geometry, descriptors, acceptExpired, metadata, networkRestriction)
    }
}

class TileStore private constructor() {

    private val regions = ConcurrentHashMap<String, TileRegion>()
    private val options = ConcurrentHashMap<Pair<String, TileDataDomain?>, Value>()

    fun setOption(key: String, domain: TileDataDomain, value: Value) {
        options[key to domain] = value
    }

    /** An option set with setOption, or null (for tests). */
    fun getOption(key: String, domain: TileDataDomain): Value? = options[key to domain]

    fun loadTileRegion(
        id: String,
        loadOptions: TileRegionLoadOptions,
        onProgress: (TileRegionLoadProgress) -> Unit,
        callback: (Expected<TileRegionError, TileRegion>) -> Unit,
    ): Cancelable {
        val error = nextLoadError
        if (error != null) {
            nextLoadError = null
            callback(Expected.error(error))
            return Cancelable {}
        }
        // Unlike the Mapbox TileStore, which downloads resources and reports progress
        // asynchronously, this stub fetches nothing: both progress updates and the result reach
        // the callbacks before loadTileRegion returns, with resource counts equal to the tile
        // count and a size of a fixed 20,000 bytes per tile.
        val tiles = countTiles(loadOptions.geometry, loadOptions.descriptors)
        val bytes = tiles * BYTES_PER_TILE
        onProgress(TileRegionLoadProgress(0, 0, tiles))
        onProgress(TileRegionLoadProgress(tiles, bytes, tiles))
        val region = TileRegion(id, tiles, tiles, bytes, null, loadOptions.metadata)
        regions[id] = region
        callback(Expected.value(region))
        // The returned Cancelable does nothing, whereas in Mapbox cancelling stops a running load
        // and ends it with a CANCELED error; here the load has already finished.
        return Cancelable {}
    }

    fun getTileRegion(id: String, callback: (Expected<TileRegionError, TileRegion>) -> Unit) {
        val region = regions[id]
        callback(
            if (region != null) Expected.value(region)
            else Expected.error(TileRegionError(TileRegionErrorType.DOES_NOT_EXIST, "Tile region $id does not exist"))
        )
    }

    fun removeTileRegion(id: String) {
        regions.remove(id)
    }

    /** The regions held, by id (tests may read or seed this). */
    val tileRegions: MutableMap<String, TileRegion> get() = regions

    companion object {
        private const val BYTES_PER_TILE = 20_000L
        private const val MAX_LAT = 85.0511287798066

        private val default = TileStore()

        @JvmStatic
        fun create(): TileStore = default

        /** Test hook: the next loadTileRegion fails with this error instead of loading. */
        @JvmStatic
        @Volatile
        var nextLoadError: TileRegionError? = null

        /** Test hook: forgets all regions, options and a pending error. */
        @JvmStatic
        fun resetForTest() {
            default.regions.clear()
            default.options.clear()
            nextLoadError = null
        }

        private fun countTiles(geometry: Geometry?, descriptors: List<TilesetDescriptor>): Long {
            val points = geometry?.let { pointsOf(it) }.orEmpty()
            if (points.isEmpty()) return 0
            val west = points.minOf { it.longitude() }
            val east = points.maxOf { it.longitude() }
            val south = points.minOf { it.latitude() }.coerceIn(-MAX_LAT, MAX_LAT)
            val north = points.maxOf { it.latitude() }.coerceIn(-MAX_LAT, MAX_LAT)
            var count = 0L
            for (d in descriptors) {
                for (z in d.minZoom..d.maxZoom) {
                    val n = 1L shl z.coerceIn(0, 30)
                    val x0 = tileX(west, n); val x1 = tileX(east, n)
                    val y0 = tileY(north, n); val y1 = tileY(south, n)
                    count += (x1 - x0 + 1) * (y1 - y0 + 1)
                }
            }
            return count
        }

        private fun tileX(lng: Double, n: Long) = floor((lng + 180.0) / 360.0 * n).toLong().coerceIn(0, n - 1)

        private fun tileY(lat: Double, n: Long): Long {
            val s = sin(Math.toRadians(lat))
            val y = 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
            return floor(y * n).toLong().coerceIn(0, n - 1)
        }

        private fun pointsOf(g: Geometry): List<Point> = when (g) {
            is Point -> listOf(g)
            is MultiPoint -> g.coordinates()
            is LineString -> g.coordinates()
            is MultiLineString -> g.coordinates().flatten()
            is Polygon -> g.coordinates().flatten()
            is MultiPolygon -> g.coordinates().flatten().flatten()
            else -> emptyList()
        }
    }
}
