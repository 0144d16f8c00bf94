/*
 * Sets a named boolean flag on every row of a tour point and returns the number of rows changed.
 */
package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

suspend fun PersistentTourData.Companion.setFlagForTourPoint(database: SQLiteDatabase, flagName: String, flagValue: Boolean, tourPointId: TourPointId): Int =
	database.update(
		tableName,
		asContentValues(flagName, flagValue),
		"$TOUR_POINT_ID=?",
		arrayOf(tourPointId.value))
