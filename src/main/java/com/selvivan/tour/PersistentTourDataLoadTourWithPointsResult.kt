/*
 * Loads every row of a tour and builds a TourWithPoints; any failure deletes the tour's entries
 * and returns null.
 */
package com.selvivan.tour

import android.content.Context
import android.database.sqlite.SQLiteDatabase

suspend fun PersistentTourData.Companion.loadTourWithPointsResult(database: SQLiteDatabase, tourId: TourId, context: Context): TourWithPoints? {
	val cursor = database.query(
		tableName,
		null,
		"$TOUR_ID=?",
		arrayOf(tourId.value),
		null,
		null,
		null)
	try {
		// All rows stored under this tour id are passed together.
		return toTourWithPoints(getAllRows(cursor))
	} catch (e: Throwable) {
		logError("Error loading tour $tourId from database. Deleting Entry.", e)
		deleteByTourId(tourId, context)
	}
	return null
}
