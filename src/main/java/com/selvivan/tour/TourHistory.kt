/*
 * Keeps a most-recent-first list of tour ids in preferences, capped at twenty by addTour, and
 * pages through it as tours. getHistory takes tours from cache or database first and fetches only
 * the missing ones through the API.
 */
package com.selvivan.tour

import android.content.Context
import com.selvivan.common.DateUtil
import com.selvivan.common.HistoryEntry
import com.selvivan.common.PreferencesStore
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.http.GMApiAccess

object TourHistory {

    private const val MAX_ENTRIES = 20

    fun clear(context: Context) {
        PreferencesStore.getInstance(context).removeTourHistory()
    }

    fun addTour(id: TourId, context: Context) {
        // Removing the id first makes re-adding a tour move it to the front instead of duplicating
        // it.
        val historyBeforeUpdate = getEntries(context).filter { it.id != id }
        val updatedHistory: List<HistoryEntry<TourId>> = listOf(HistoryEntry(id, DateUtil.now())) + historyBeforeUpdate

        // Drop the oldest entry once the limit is exceeded
        val updatedHistoryWithSizeLimit = if (updatedHistory.size > MAX_ENTRIES) updatedHistory.dropLast(1) else updatedHistory

        PreferencesStore.getInstance(context).replaceTourHistory(updatedHistoryWithSizeLimit)
    }

    fun getEntries(context: Context): List<HistoryEntry<TourId>> = PreferencesStore.getInstance(context).tourHistory

    suspend fun getHistory(from: Int, count: Int, apiAccess: GMApiAccess): ApiCallResult<List<Tour>> {
        val entries = getEntries(apiAccess.context)
        if (entries.isEmpty()) {
            return ApiCallSuccess(emptyList())
        }
        // from and count select a page: from 5 with count 10 yields the sixth through fifteenth
        // entries.
        val ids = entries.drop(from).take(count).map { it.id }
        if (ids.isEmpty()) {
            return ApiCallSuccess(emptyList())
        }
        val toursInCacheOrDb = ids.mapNotNull { TourWithPoints.getFromCacheOrDb(it, null, apiAccess.context)?.tour }
        val idsToQuery = ids.filter { id -> toursInCacheOrDb.none { it.id == id } }
        if (idsToQuery.isEmpty()) {
            return ApiCallSuccess(toursInCacheOrDb)
        }

        // Results merge back in history order, and ids found neither locally nor in the response
        // are skipped.
        return apiAccess.loadTours(idsToQuery).map { loadedTours ->
            // the tour list can have fewer elements than the id list
            ids.mapNotNull { id -> toursInCacheOrDb.find { it.id == id } ?: loadedTours.find { it.id == id } }
        }
    }
}
