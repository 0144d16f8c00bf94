/*
 * Passes unhandled tour points, newest first, to a handler for the near-guides notification.
 */
package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

/**
 * Matches rows that have a tour point and all three flags at 0; a null flag does not match.
 */
suspend fun PersistentTourData.Companion.loadTourPointsForNearGuidesNotification(database: SQLiteDatabase, handler: (tourPoint: FullTourPoint) -> Unit) =
	database.query(
		tableName,
		null,
		"$TOUR_POINT_ID is not null and " +
			"$LISTENED_TO = 0 and " +
			"$VIEWED_AFTER_NOTIFICATION = 0 and " +
			"$NOTIFICATION_DISMISSED = 0",
		arrayOf(),
		null,
		null,
		"$CREATED desc",
		null).let { cursor ->
		transformAllRows(cursor) {
			val tourPoint = it.toTourPoint()
			if (tourPoint != null) handler(tourPoint) else null
		}
	}
