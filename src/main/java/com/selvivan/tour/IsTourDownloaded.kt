package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

/**
 * Determines whether tour with given tour ID is saved explicitly in db.
 */
internal suspend fun SQLiteDatabase.isTourDownloaded(tourId: TourId): Boolean {
    // A tour counts as downloaded only if its own row, with no tour point ID, is marked as saved
    // explicitly.
    return query(PersistentTourData.tableName,
        arrayOf(PersistentTourData.TOUR_ID),
        PersistentTourData.SAVED_EXPLICITLY + "=1 AND "
                + PersistentTourData.TOUR_POINT_ID + " is null AND "
                + PersistentTourData.TOUR_ID + "=?",
        arrayOf(tourId.value),
        null,
        null,
        null,
        null).use { cursor ->
                cursor.count > 0
            }
}
