/*
 * Holds the tour points returned for one map rectangle and zoom, split into single points and
 * aggregated clusters, with derived counts and titles computed lazily. The companion keeps a
 * shared CacheMap keyed by zoom and rect. loadFromApiOrCache first serves any cached entry
 * covering the viewport, otherwise calls the API and caches a successful result.
 */
package com.selvivan.map

import com.selvivan.common.CacheMap
import com.selvivan.geodata.GeoRect
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.http.GMApiAccess
import com.selvivan.tour.TourId

data class TourPointsForMap(
    val rect: GeoRect,
    val zoom: Int,
    val singlePoints: List<TourPointForMap>,
    val aggregatedPoints: List<AggregatedTourPoints>
) {
    data class TourPointsCacheKey(val zoom: Int, val rect: GeoRect)

    /**
     * A tour present in both single and aggregated points is counted once, since the union is a
     * set.
     */
    val tourIds: Set<TourId> by lazy {
        singlePoints.map { it.tourId }.toSet() +
                aggregatedPoints.flatMap { it.containedTourIds.keys }.toSet()
    }

    val numberOfTours: Int by lazy {
        tourIds.size
    }

    val numberOfPoints: Int by lazy {
        singlePoints.size + aggregatedPoints.sumOf { it.numberOfPoints }
    }

    /**
     * Only single points supply titles, so tours seen solely inside aggregated points are missing
     * here.
     */
    val tourTitles: List<String> by lazy {
        singlePoints.map { it.tourTitle }.toSet().sorted()
    }

    fun putIntoCache() {
        cache.put(TourPointsCacheKey(zoom, rect), this)
    }

    /**
     * Zoom must match exactly, so a cached wider rect at another zoom is never reused.
     */
    fun contains(viewPort: MapViewPortInfo) = zoom == viewPort.zoomForApi && rect.contains(viewPort.bounds)

    companion object {
        private val cache = CacheMap<TourPointsCacheKey, TourPointsForMap>(15)

        fun loadFromCache(viewPort: MapViewPortInfo) =
            cache.find { _, tourPoints -> tourPoints.contains(viewPort) }

        suspend fun loadFromApiOrCache(apiAccess: GMApiAccess, viewPort: MapViewPortInfo):
                ApiCallResult<TourPointsForMap> {
            // A cache hit returns early and skips the network call.
            loadFromCache(viewPort)?.let { return ApiCallSuccess(it) }
            return apiAccess.getTourPointsForMap(viewPort.doubleBounds, viewPort.zoomForApi)
                .onSuccessSuspend { it.putIntoCache() }
        }

        fun clearCache() {
            cache.clear()
        }
    }
}
