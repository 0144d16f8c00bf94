/*
 * Loads the single tour-level row, the one with no tour point, for a tour ID; if reading that row
 * throws, the entry is deleted and null is returned.
 */
package com.selvivan.tour

import android.content.Context
import android.database.sqlite.SQLiteDatabase

internal suspend fun SQLiteDatabase.loadTourData(tourId: TourId, context: Context): PersistentTourData? {
    val cursor = this.query(PersistentTourData.tableName,
        null,
        PersistentTourData.TOUR_ID + "=? AND "
                + PersistentTourData.TOUR_POINT_ID + " is null",
        arrayOf(tourId.value),
        null,
        null,
        null)
    // Throwable is caught, so a failure of any kind from getOnlyRow leads to the deletion.
    try {
        return PersistentTourData.getOnlyRow(cursor)
    } catch (e: Throwable) {
        PersistentTourData.logError("Error loading tour $tourId from database. Deleting Entry.", e)
        PersistentTourData.deleteByTourId(tourId, context)
    }
    return null
}
