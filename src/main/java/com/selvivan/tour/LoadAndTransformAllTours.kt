package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

/**
 * Loads all tours row by row: [handler] is called for transformation of row data into tours.
 */
internal suspend fun <R> SQLiteDatabase.loadAndTransformAllTours(handler: (tour:Tour) -> R?): List<R> {
    // Only tour rows are read, with no tour point rows, newest first.
    return PersistentTourData.transformAllRows(this.query(PersistentTourData.tableName,
        null,
        PersistentTourData.TOUR_POINT_ID + " is null",
        arrayOf(),
        null,
        null,
        PersistentTourData.CREATED + " desc",
        null)) {
        // Rows that cannot become a tour are skipped and never reach the handler.
        it.toTour()?.let { tour ->
            handler.invoke(tour)
        }
    }
}
