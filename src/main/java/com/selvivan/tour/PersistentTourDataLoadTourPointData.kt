/*
 * Loads the stored row for one tour point by id; a failure while reading deletes that point's
 * entries and yields null.
 */
package com.selvivan.tour

import android.content.Context
import android.database.sqlite.SQLiteDatabase

suspend fun PersistentTourData.Companion.loadTourPointData(database: SQLiteDatabase, tourPointId: TourPointId, context: Context): PersistentTourData? {
	val cursor = database.query(
		tableName,
		null,
		"$TOUR_POINT_ID=?",
		arrayOf(tourPointId.value),
		null,
		null,
		null)
	try {
		// Any throwable from reading the row falls through to deleting the entry.
		return getOnlyRow(cursor)
	} catch (e: Throwable) {
		logError("Error loading tour point $tourPointId from database. Deleting Entry.", e)
		deleteByTourPointId(tourPointId, context)
	}
	return null
}
