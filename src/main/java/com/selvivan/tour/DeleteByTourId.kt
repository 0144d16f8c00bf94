package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

/**
 * Delete persistent data for a tour from the DB.
 *
 * @return number of deleted rows.
 */
internal suspend fun SQLiteDatabase.deleteByTourId(tourId: TourId): Int {
    // Matches every row of the tour, including its tour point rows, not just the tour's own row.
    return this.delete(PersistentTourData.tableName,
        PersistentTourData.TOUR_ID + "=?",
        arrayOf(tourId.value))
}
