package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

/**
 * Remove tour/tour point data from the DB
 *
 * @return number of deleted rows.
 */
internal suspend fun SQLiteDatabase.deleteByTourPointId(tourPointId: TourPointId): Int {
    // Only rows carrying this tour point ID are removed; the parent tour row, whose tour point ID
    // is null, stays.
    return this.delete(PersistentTourData.tableName,
        PersistentTourData.TOUR_POINT_ID + "=?",
        arrayOf(tourPointId.value))
}
