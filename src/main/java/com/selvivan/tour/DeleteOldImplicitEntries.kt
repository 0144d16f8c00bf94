/*
 * Trims implicitly saved tours down to MAX_SAVED_TOURS_IMPLICITLY by deleting every row of the
 * tours whose latest CREATED value is the oldest.
 */
package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

/**
 * Delete old implicitly saved tours from db.
 */
internal suspend fun SQLiteDatabase.deleteOldImplicitEntries() {
    // The query gives one cursor row per tour, ordered by its newest creation time ascending, so
    // the rows to drop come first.
    query(PersistentTourData.tableName,
        arrayOf(
            PersistentTourData.TOUR_ID,
            "max(${PersistentTourData.CREATED}) as MAX_CREATED"),
        PersistentTourData.SAVED_EXPLICITLY + "=0",
        arrayOf(),
        PersistentTourData.TOUR_ID,
        null,
        "MAX_CREATED asc").use { cursor ->
        val entryCount = cursor.count
        if (entryCount > PersistentTourData.MAX_SAVED_TOURS_IMPLICITLY) {
            PersistentTourData.logInfo(
                "Deleting old implicit tour data entries: ${
                    entryCount - PersistentTourData.MAX_SAVED_TOURS_IMPLICITLY
                }")
            cursor.moveToFirst()
            // With a limit of 10 and 13 tours, this loop deletes the tours of the first 3 cursor
            // rows.
            for (i:Int in 0 until (entryCount - PersistentTourData.MAX_SAVED_TOURS_IMPLICITLY)) {
                this.delete(PersistentTourData.tableName,
                    PersistentTourData.TOUR_ID + "=?",
                    arrayOf(TourId(cursor.getString(0)).value))
                cursor.moveToNext()
            }
        }
    }
}
