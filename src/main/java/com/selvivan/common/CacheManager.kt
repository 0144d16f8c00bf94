/*
 * Clears the in-memory map-point and tour caches on every call, and also deletes stored tour data
 * for the context unless alsoPersistentData is false.
 */
package com.selvivan.common

import android.content.Context

import com.selvivan.map.TourPointsForMap
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.TourWithPoints

object CacheManager {

    suspend fun clearAllCaches(
        context: Context,
        alsoPersistentData: Boolean = true,
    ) {
        TourPointsForMap.clearCache()
        TourWithPoints.clearCache()

        if (alsoPersistentData) {
            PersistentTourData.deleteAll(context)
        }
    }
}
