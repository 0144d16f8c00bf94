/*
 * Holds a tour with its full points and a local-change timestamp, converts it to and from JSON,
 * and keeps loaded instances in a shared in-memory cache. Lookups try the cache first, then
 * persistent storage, then the API. Hits from storage that match the language are cached without
 * being saved again. API results are both cached and saved. Reloading from the server drops cached
 * comments for the tour and its points and deletes cached media the new data no longer references.
 * It also picks the next unfinished audio station: by position for connected tours, otherwise by
 * distance or position.
 */
package com.selvivan.tour

import android.content.Context
import android.location.Location
import com.selvivan.comment.Comments
import com.selvivan.common.CacheMap
import com.selvivan.common.DateUtil
import com.selvivan.common.Logging
import com.selvivan.download.TourSizeInfo
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.http.GMApiAccess
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.map.OfflineTileCalculator
import com.selvivan.resource.CachedMedia
import com.selvivan.resource.Resource
import hirondelle.date4j.DateTime

data class TourWithPoints(val tour: Tour, val lastLocalChange: DateTime, val points: List<FullTourPoint>) : JsonSerializable, Logging {

    /**
     * JSON without a lastLocalChange field still parses, taking the current time instead.
     */
    constructor(json: JsonField) : this(
        Tour.fromJson(json.field(TOUR)),
        json.optField(LAST_LOCAL_CHANGE)?.asDateTime() ?: DateUtil.now(),
        json.field(TOUR_POINTS).toList().map { FullTourPoint(it) }
    )

    val id: TourId = tour.id

    val pointsWithAudio by lazy { points.filter { it.hasAudio() } }

    /**
     * For connected tours the box spans every point location plus each connection's way points, so
     * paths between points are covered too. Otherwise the tour's own bounds are used. Computed
     * once per instance.
     */
    val boundsIncludingConnections: GeoRect by lazy {
        if (!tour.pointsConnected) {
           tour.bounds()
        } else {
            GeoRect.boundingBoxIncluding(points.flatMap { listOf(it.location) + it.connection.wayPoints.map { it.location } })
        }
    }

    override fun toJson() = JsonBuilder()
        .f(TOUR, tour)
        .f(LAST_LOCAL_CHANGE, lastLocalChange)
        .f(TOUR_POINTS, points)


    /**
     * Returns this through apply, so callers such as getFromCacheOrDb can chain it. Pass
     * savePersistently = false when the data already came from storage.
     */
    suspend fun putIntoCache(context: Context, savePersistently: Boolean = true) = apply {
        cache.put(tour.id, this)
        if (savePersistently) {
            PersistentTourData.saveOrUpdate(this, false, context)
        }
    }

    fun allResources(): List<Resource> {
        return tour.allResources() + points.flatMap { it.allResources() }
    }

    suspend fun sizeInfo(context: Context): TourSizeInfo =
        TourSizeInfo.compute(id, allResources(), OfflineTileCalculator.approximateDownloadSizeInBytes(boundsForOfflineMapDownload()), context)

    fun point(optId: TourPointId?): FullTourPoint? =
        if (optId == null) null else points.firstOrNull { it.id == optId }

    fun boundsForOfflineMapDownload() = boundsIncludingConnections.addFractionBorder(0.2)

    fun minAndMaxZoomForOfflineMapDownload(): MinAndMaxZoom? = OfflineTileCalculator.minAndMaxZoomForDownloadingRect(boundsForOfflineMapDownload())


    /**
     * Replaces the element whose list index equals point.positionInTour, so positions are assumed
     * to match indices. If no index matches, only the timestamp changes. Returns a new copy that
     * is not cached; the caller must store it.
     */
    fun updatePointInList(point: FullTourPoint): TourWithPoints {
        return copy(
            lastLocalChange = DateUtil.now(),
            points = points.mapIndexed { i, tp ->
                if (i == point.positionInTour) {
                    point
                } else {
                    tp
                }
            }
        )
    }

    /**
     * A null language falls back to this tour's language. Comments for the tour and every point
     * are evicted so they are fetched afresh. Media cleanup runs against the new data before
     * caching, so files used only by the old version are deleted.
     */
    suspend fun reloadFromServer(apiAccess: GMApiAccess, language: String?): ApiCallResult<TourWithPoints> {
        val newResults = apiAccess.loadTourData(tour.id, language ?: tour.language)
        return newResults.onSuccessSuspend { tp ->
            Comments.removeFromCache(tp.tour.id)
            tp.points
                .forEach {
                    Comments.removeFromCache(it.id)
                }
            tp.removeNoLongerUsedMediaFiles(apiAccess.context)
            tp.putIntoCache(apiAccess.context)
        }
    }

    suspend fun removeNoLongerUsedMediaFiles(context: Context) {
        val cachedMediaFiles = CachedMedia.loadByTourId(tour.id, context)
        val stillUsedResources = allResources()

        // Matching is by URL only. A cached file survives if any current resource has the same
        // URL.
        val diff = cachedMediaFiles.filter { cachedMedia -> !stillUsedResources.any { it.url == cachedMedia.url } }

        diff.forEach {
            CachedMedia.deleteMedia(it, context)
            logInfo("Deleting cached media as it is no longer referenced by the tour ${tour.id.value}: ${it.url}")
        }
    }

    /**
     * Connected tour with no current point: if positions 1 and 3 are finished and audio points sit
     * at 2, 4 and 5, the result is 4. Connected with a current point: delegates to
     * nextPointWithAudio. Unconnected: finished points and the current point are excluded. The
     * rest are ranked by lowest position when location is null, else by exact distance.
     */
    fun findNearestUnfinishedStationWithAudio(context: Context, location: Location?, currentPoint: FullTourPoint?): FullTourPoint? {
        return if (tour.pointsConnected) {
            if (currentPoint == null) {
                // Starts after the furthest finished point; with none, -1 makes the search start at
                // the lowest positionInTour, since positions are compared with a strict greater-than.
                val lastFinishedPosition = finishedPoints(context, this).mapNotNull { point(it)?.positionInTour }.maxOrNull() ?: -1
                pointsWithAudio.sortedBy { it.positionInTour }
                    .find {
                        it.positionInTour > lastFinishedPosition
                    }
            } else {
                PointWithTour(currentPoint, this).nextPointWithAudio()
            }
        } else {
            val notFinishedPoints = pointsWithAudio.filter { point ->
                !finishedPoints(context, this).any { point.id == it }
                        && currentPoint?.id != point.id
            }
            if (location == null) {
                notFinishedPoints.minByOrNull { it.positionInTour }
            } else {
                GeoPoint(location).let { loc ->
                    notFinishedPoints.minByOrNull { loc.exactDistanceInMetersTo(it.location) }
                }
            }
        }
    }

    private fun finishedPoints(context: Context, tourWithPoints: TourWithPoints): List<TourPointId> =
        FinishedTourPointsStore(context).getFinishedPointsOfTour(tourWithPoints.tour.id)

    companion object {

        val TOUR = "tour"
        val TOUR_POINTS = "tourPoints"
        val LAST_LOCAL_CHANGE = "lastLocalChange"

        private val cache = CacheMap<TourId, TourWithPoints>(10)


        fun getFromCache(tourId: TourId, language: String?): TourWithPoints? =
            cache.get(tourId)?.let { tp ->
                if (isCorrectLanguage(language, tp)) tp else null
            }

        // Scans every cached tour for one that contains the point and matches the language. A null
        // language accepts any tour.
        fun getFromCache(pointId: TourPointId, language: String?): FullTourPoint? =
            cache.find { _, tp ->
                tp.point(pointId) != null && isCorrectLanguage(language, tp)
            }?.point(pointId)

        private fun isCorrectLanguage(language: String?, tp: TourWithPoints): Boolean =
            language == null || tp.tour.language == language

        // A stored tour in another language yields null rather than being cached. A matching one
        // is cached with savePersistently = false, since it was just read from storage.
        suspend fun getFromCacheOrDb(tourId: TourId, language: String?, context: Context): TourWithPoints? =
            getFromCache(tourId, language)
                ?: PersistentTourData.loadTourWithPoints(tourId, context)?.let { tp ->
                    if (isCorrectLanguage(language, tp)) {
                        tp.putIntoCache(context, false)
                    } else {
                        null
                    }
                }

        // Unlike the tour lookup, the storage fallback here neither checks the language nor fills
        // the cache.
        suspend fun getFromCacheOrDb(tourPointId: TourPointId, language: String?, context: Context): FullTourPoint? =
            getFromCache(tourPointId, language)
                ?: PersistentTourData.loadTourPointData(tourPointId, context)?.toTourPoint()

        suspend fun getFromApi(
            apiAccess: GMApiAccess,
            tourId: TourId,
            language: String?): ApiCallResult<TourWithPoints> {
            val data = apiAccess.loadTourData(tourId, language)
            return data.onSuccessSuspend { it.putIntoCache(apiAccess.context) }
        }

        suspend fun getFromCacheOrApi(
            apiAccess: GMApiAccess,
            tourId: TourId,
            language: String?,
            forceReload: Boolean = false
        ): ApiCallResult<TourWithPoints> {
            // forceReload bypasses both the cache and storage, and the API result overwrites the
            // cached entry.
            return if (forceReload) {
                getFromApi(apiAccess, tourId, language)
            } else {
                val tourPointsFromLocal = getFromCacheOrDb(tourId, language, apiAccess.context)
                if (tourPointsFromLocal != null) {
                    ApiCallSuccess(tourPointsFromLocal)
                } else {
                    getFromApi(apiAccess, tourId, language)
                }
            }
        }

        // Only empties the in-memory cache; persisted tours stay and will be reloaded by
        // getFromCacheOrDb.
        fun clearCache() {
            cache.clear()
        }
    }

}
