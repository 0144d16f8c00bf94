package com.selvivan.tour

import android.content.Context

import com.selvivan.common.DateUtil
import com.selvivan.common.HistoryEntry
import com.selvivan.common.PreferencesStore
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.http.GMApiAccess

/**
 * An utility to handle a history of visited [TourPoint]s.
 */
object TourPointHistory {

    private const val MAX_ENTRIES = 50

    /**
     *
     * Returns a list of [TourPoint]s visited by the user. The list starts with the last
     * point that was visited.
     *
     * @param from first visited location to be returned. '0' for the last visited [TourPoint].
     * @param count number of [TourPoint]s to return.
     * @param apiAccess SelviVanAPI to resolve [TourPoint] ids.
     *
     */
    suspend fun getHistory(from: Int, count: Int, apiAccess: GMApiAccess): ApiCallResult<List<FullTourPoint>> {

        val context = apiAccess.context
        val entries = getEntries(context)
        if(entries.isEmpty()) {
            return ApiCallSuccess(emptyList())
        }

        // Skips the first from entries and takes at most count of them. With 50 entries, from 45
        // and count 10 yields the last five ids.
        val idsToLoad = entries.drop(from)
            .take(count)
            .map { it.id }

        if(idsToLoad.isEmpty()) {
            return ApiCallSuccess(emptyList())
        }

        // Points found in the cache or database are served locally, so the API is only asked for
        // the ids that are still missing.
        val tourPointsFromCache = idsToLoad.mapNotNull { TourWithPoints.getFromCacheOrDb(it, null, context) }
        val idsFromCache = tourPointsFromCache.map { it.id }.toSet()
        val idsToLoadFromApi: List<TourPointId> = idsToLoad.filter { !idsFromCache.contains(it) }

        if(idsToLoadFromApi.isEmpty()) {
            return ApiCallSuccess(tourPointsFromCache)
        }

        // The results are rebuilt in the order of idsToLoad, so the newest visit stays first. An
        // id that neither source returns is dropped.
        return apiAccess.loadTourPoints(idsToLoadFromApi).map { tourPointsFromApi ->
            idsToLoad.mapNotNull { id ->
                tourPointsFromCache.firstOrNull { it.id == id } ?:
                tourPointsFromApi.firstOrNull { it.id == id }
            }
        }
    }

    /**
     * Clears the users [TourPoint] history.
     */
    fun clear(context: Context) {
        PreferencesStore.getInstance(context).removeTourPointHistory()
    }


    fun addPoint(id: TourPointId, context: Context) {

        val storedEntries = getEntries(context)

        // The point goes to the front and any older entry with the same id is removed, so
        // revisiting a point moves it to the top.
        val newEntries = mutableListOf(HistoryEntry(id, DateUtil.now())).apply {
            this.addAll(storedEntries.filter { it.id != id })
        }

        // The list holds at most MAX_ENTRIES before the new point is added. One new entry makes it
        // at most one longer, so dropping the oldest entry keeps it within the limit.
        val finalEntries = if(newEntries.size > MAX_ENTRIES) {
            newEntries.dropLast(1)
        } else {
            newEntries
        }

        PreferencesStore.getInstance(context).replaceTourPointHistory(finalEntries)
    }

    fun getEntries(context: Context): List<HistoryEntry<TourPointId>> {
        return PreferencesStore.getInstance(context).tourPointHistory
    }
}
