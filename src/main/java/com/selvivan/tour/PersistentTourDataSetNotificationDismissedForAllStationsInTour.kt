/*
 * Sets or clears the dismissed flag on all point rows of a tour, leaving rows without a point
 * untouched, and returns the updated count.
 */
package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

suspend fun PersistentTourData.Companion.setNotificationDismissedForAllStationsInTour(database: SQLiteDatabase, notificationDismissed: Boolean, tourId: TourId) =
	database.update(
		tableName,
		asContentValues(NOTIFICATION_DISMISSED, notificationDismissed),
		"$TOUR_ID=? and $TOUR_POINT_ID is not null",
		arrayOf(tourId.value))
