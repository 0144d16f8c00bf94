/*
 * Counts a tour's stations whose notification was dismissed.
 */
package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

/**
 * Fetches only ID because just the row count is used; use closes the cursor.
 */
suspend fun PersistentTourData.Companion.numberOfDismissedStationsInTour(database: SQLiteDatabase, tourId: TourId): Int =
	database.query(
		tableName,
		arrayOf(ID),
		"$TOUR_ID = ? and " +
			"$NOTIFICATION_DISMISSED = 1 and " +
			"$TOUR_POINT_ID is not null",
		arrayOf(tourId.value),
		null,
		null,
		null,
	).use { cursor -> cursor.count }
