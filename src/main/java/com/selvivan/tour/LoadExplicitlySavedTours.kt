package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

/**
 * Loads explicitly saved tours from db, `from` is the offset and `maxItems` is the maximum
 * amount of items loaded.
 */
internal suspend fun SQLiteDatabase.loadExplicitlySavedTours(from: Int, maxItems: Int): List<Tour> {
    // The limit string has the form "offset,count", so from=20 and maxItems=10 return the 21st to
    // 30th newest tours.
    return PersistentTourData.getAllRows(this.query(PersistentTourData.tableName,
        null,
        PersistentTourData.SAVED_EXPLICITLY + "=1 AND "
                + PersistentTourData.TOUR_POINT_ID + " is null",
        arrayOf(),
        null,
        null,
        PersistentTourData.CREATED + " desc",
        "${from},${maxItems}"))
        .mapNotNull {
            it.toTour()
        }
}
