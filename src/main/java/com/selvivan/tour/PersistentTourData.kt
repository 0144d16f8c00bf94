/*
 * Persists tours and their points as rows of one SQLite table. Each row holds the object's compact
 * JSON plus a few flags, and a tour row is marked by a null tourPointId while point rows carry
 * both ids. The companion object owns the schema, cursor mapping and every query, and runs each
 * through withDatabase, passing true for methods that change rows and false for reads. The save
 * paths all follow the same order: load the existing rows to carry over the explicit-save flag and
 * the per-point flags, build fresh rows, delete the old rows, save the new ones, and prune old
 * implicit tours when the save was implicit. Loading rebuilds a TourWithPoints only when the tour
 * row parses and the number of parsed points matches the tour's point count.
 */
package com.selvivan.tour

import android.content.Context
import android.database.Cursor
import com.selvivan.common.DateUtil
import com.selvivan.common.Logging
import com.selvivan.db.BaseSQLiteQueries
import com.selvivan.db.SQLiteObject
import com.selvivan.json.JsonUtil
import hirondelle.date4j.DateTime
import java.io.Serializable

/**
 * One row of the table, either a tour row (tourPointId null) or a point row, with the JSON of that
 * object and the user-state flags that must survive re-saving.
 */
data class PersistentTourData(
        override val id: Long,
        val created: DateTime,
        val tourId: TourId,
        val tourPointId: TourPointId?,
        val savedExplicitly: Boolean,
        val listenedTo: Boolean,
        val viewedAfterNotification: Boolean,
        val notificationDismissed: Boolean,
        val jsonString: String
) : SQLiteObject<PersistentTourData> {

        /**
         * The shared queries object for every row; instances point back to it through queries, and
         * all reads and writes go through its suspend functions.
         */
        companion object : BaseSQLiteQueries<PersistentTourData>, Logging {

                /**
                 * Cap on implicitly saved tour rows kept by deleteOldImplicitEntries; point rows
                 * are not counted, they are removed together with their tour.
                 */
                val MAX_SAVED_TOURS_IMPLICITLY = 50

                override val tableName = "tourData"

                override val ID = "id" // long, primary key
                val CREATED = "created" // string
                val TOUR_ID = "tourId" // string
                val TOUR_POINT_ID = "tourPointId" // string
                val SAVED_EXPLICITLY = "savedExplicitly" // boolean
                val LISTENED_TO = "listenedTo" // boolean
                val VIEWED_AFTER_NOTIFICATION = "viewedAfterNotification" // boolean
                val NOTIFICATION_DISMISSED = "notificationDismissed" // boolean
                val JSON_STRING = "json" // string

                /**
                 * The table has no unique constraint on tourId or tourPointId, so keeping one row
                 * per tour or point depends on the save paths deleting old rows before inserting
                 * new ones.
                 */
                val CREATE_TABLE = "create table $tableName" +
                        " ( " +
                        "$ID INTEGER PRIMARY KEY ASC AUTOINCREMENT, " +
                        "$CREATED TEXT, " +
                        "$TOUR_ID TEXT, " +
                        "$TOUR_POINT_ID TEXT, " +
                        "$SAVED_EXPLICITLY INTEGER, " +
                        "$LISTENED_TO INTEGER, " +
                        "$VIEWED_AFTER_NOTIFICATION INTEGER, " +
                        "$NOTIFICATION_DISMISSED INTEGER, " +
                        "$JSON_STRING TEXT " +
                        ");"

                override val openHelper = PersistentTourDataOpenHelper

                /**
                 * Only a stored 1 reads back as true for the boolean columns, and an SQL NULL
                 * tourPointId becomes a Kotlin null, which is what later tells tour rows from
                 * point rows.
                 */
                override fun fromCursor(cursor: Cursor): PersistentTourData =
                        PersistentTourData(
                                id = cursor.getInt(cursor.getColumnIndex(ID)).toLong(),
                                created = DateTime(cursor.getString(cursor.getColumnIndex(CREATED))),
                                tourId = TourId(cursor.getString(cursor.getColumnIndex(TOUR_ID))),
                                tourPointId =
                                        if (cursor.isNull(cursor.getColumnIndex(TOUR_POINT_ID))) null
                                        else TourPointId(cursor.getString(cursor.getColumnIndex(TOUR_POINT_ID))),
                                savedExplicitly = cursor.getInt(cursor.getColumnIndex(SAVED_EXPLICITLY)) == 1,
                                listenedTo = cursor.getInt(cursor.getColumnIndex(LISTENED_TO)) == 1,
                                viewedAfterNotification =
                                        cursor.getInt(cursor.getColumnIndex(VIEWED_AFTER_NOTIFICATION)) == 1,
                                notificationDismissed =
                                        cursor.getInt(cursor.getColumnIndex(NOTIFICATION_DISMISSED)) == 1,
                                jsonString = cursor.getString(cursor.getColumnIndex(JSON_STRING)))


                /**
                 * Save complete tour (tour and points).
                 */
                suspend fun saveOrUpdate(tour: TourWithPoints,
                                         savedExplicitly: Boolean,
                                         context: Context) {

                        // Start time, used only for the duration in the log line below.
                        val start = System.currentTimeMillis()

                        val persistent = loadTourData(tourId = tour.tour.id, context = context)
                        // The elvis binds tighter than ||, so this is savedExplicitly || (stored
                        // flag or false): once a tour was saved explicitly, later implicit saves
                        // keep it explicit. Example: argument false with a stored row whose flag
                        // is true gives true; with no stored row it gives false.
                        val explicitly = savedExplicitly || persistent?.savedExplicitly ?: false

                        // persistent data for single entries
                        val tourData = fromTour(tour = tour.tour, savedExplicitly = explicitly)

                        // list of individual entries
                        val persistentData = mutableListOf(tourData)
                        // fromTourPoint reads each point's existing row to copy its listened and
                        // notification flags, so this list must be built before the old rows are
                        // deleted below, or those flags would reset to false.
                        for (tourPoint in tour.points)
                                persistentData.add(
                                        fromTourPoint(
                                                tourPoint = tourPoint,
                                                savedExplicitly = explicitly,
                                                context = context))

                        // delete all old entries
                        deleteByTourId(tourId = tour.tour.id, context = context)

                        // The delete above removed every row of this tour, including points no
                        // longer in it, so only the current tour and points are stored afterwards,
                        // all with the same explicit flag.
                        for (data in persistentData) data.save(context = context)
                        // Pruning runs only after an implicit save; an explicit save never removes
                        // other tours here.
                        if (!explicitly) deleteOldImplicitEntries(context = context)

                        // Total JSON length over the tour row and all point rows, for the log
                        // only.
                        val numChars = persistentData.fold(0) { sum, p -> sum + p.jsonString.length }
                        logInfo(
                                "Saved tour with points (${tour.tour.id}, num chars: $numChars) in ${System.currentTimeMillis() - start} ms.")
                }

                /**
                 * Save full tour point data.
                 */
                suspend fun saveOrUpdate(tourPoint: FullTourPoint, context: Context) {

                        // The point row keeps its own stored explicit flag; a point not yet stored
                        // starts as implicit.
                        val persistent = loadTourPointData(tourPointId = tourPoint.id, context = context)
                        val explicitly = persistent?.savedExplicitly ?: false

                        // persistent data to store
                        val tourPointData =
                                fromTourPoint(tourPoint = tourPoint, savedExplicitly = explicitly, context = context)

                        // delete old entry if it exists
                        deleteByTourPointId(tourPointId = tourPoint.id, context = context)

                        // save
                        tourPointData.save(context = context)

                        // Pruning works on tour rows only, so this point-only save can still
                        // remove whole tours that fall outside the newest fifty.
                        if (!explicitly) deleteOldImplicitEntries(context = context)
                }

                /**
                 * Save tour without its points.
                 */
                suspend fun saveOrUpdate(tour: Tour, context: Context) {

                        // Only the tour row is replaced here; the point rows of this tour stay.
                        val persistent = loadTourData(tourId = tour.id, context = context)
                        // The tour row keeps its previous explicit flag; a tour saved for the
                        // first time this way is implicit.
                        val explicitly = persistent?.savedExplicitly ?: false

                        // persistent data to store
                        val persistentTourData = fromTour(tour = tour, savedExplicitly = explicitly)

                        // delete old entry
                        persistent?.delete(context = context)

                        // save
                        persistentTourData.save(context = context)

                        // Runs after the save, so the newly saved row, whose created time is now,
                        // is among the newest and is not pruned.
                        if (!explicitly) deleteOldImplicitEntries(context = context)
                }

                /**
                 * Delete implicitly saved tours beyond the MAX_SAVED_TOURS_IMPLICITLY most recent ones.
                 */
                suspend fun deleteOldImplicitEntries(context: Context) =
                        withDatabase(context, true) { db ->

                                val implicitnessFilter = "($SAVED_EXPLICITLY IS NULL OR $SAVED_EXPLICITLY = 0)"
                                // Only implicit tour rows are ranked; a NULL explicit flag also
                                // counts as implicit. Because every save writes created as the
                                // current time, the ranking is by last save, not first. Example:
                                // with 53 implicit tour rows, the inner query keeps the newest 50
                                // ids and the outer query returns the 3 others.
                                val tourDataFilter = "$TOUR_POINT_ID IS NULL"

                                // get IDs of the X most recently added entries
                                val filterQuery =
                                        "SELECT $ID FROM $tableName " +
                                                "WHERE $implicitnessFilter AND $tourDataFilter " +
                                                "ORDER BY $CREATED DESC " +
                                                "LIMIT $MAX_SAVED_TOURS_IMPLICITLY"

                                // collect data
                                val dataToDelete =
                                        db.rawQuery(
                                                "SELECT * FROM $tableName WHERE $implicitnessFilter AND $tourDataFilter AND $ID NOT IN ($filterQuery)",
                                                null)
                                                .use { getAllRows(it) }
                                // Nothing beyond the limit, so no delete is issued.
                                if (dataToDelete.isEmpty()) return@withDatabase

                                // delete them together with their points
                                for (data in dataToDelete)
                                        // Deleting by tour id removes the tour row and every point
                                        // row of that tour in one statement.
                                        db.delete(tableName, "$TOUR_ID = ?", arrayOf(data.tourId.id))
                        }

                /**
                 * Delete given tour from disk.
                 */
                suspend fun deleteByTourId(tourId: TourId, context: Context) {
                        // Rows are loaded first and then removed one by one by id through
                        // deleteInDb, so this covers the tour row and all its point rows.
                        withDatabase(context, true) { db ->

                                // collect data
                                val dataToDelete =
                                        db.query(tableName, null, "$TOUR_ID = ?", arrayOf(tourId.id), null, null, null)
                                                .use { getAllRows(it) }
                                // No rows for this tour, nothing to delete.
                                if (dataToDelete.isEmpty()) return@withDatabase

                                // delete them
                                for (data in dataToDelete) deleteInDb(data.id, db)
                        }
                }

                /**
                 * Delete all tours from disk.
                 */
                suspend fun deleteAll(context: Context) {
                        // Removes every row of the table, tours and points alike, explicit or not.
                        withDatabase(context, true) { db -> db.delete(tableName, null, null) }
                }

                /**
                 * Delete given tour point from disk.
                 */
                suspend fun deleteByTourPointId(tourPointId: TourPointId, context: Context) {
                        // Removes every row with this point id; normally there is at most one
                        // because saves delete before inserting.
                        withDatabase(context, true) { db ->

                                // collect data
                                val dataToDelete =
                                        db.query(tableName, null, "$TOUR_POINT_ID = ?", arrayOf(tourPointId.id), null, null, null)
                                                .use { getAllRows(it) }
                                if (dataToDelete.isEmpty()) return@withDatabase

                                // delete them
                                for (data in dataToDelete) deleteInDb(data.id, db)
                        }
                }

                /**
                 * Set flag of given tour point.
                 */
                private suspend fun setFlagForTourPoint(flagName: String,
                                                        flagValue: Boolean,
                                                        tourPointId: TourPointId,
                                                        context: Context) {
                        // Updates all rows with this point id; if the point was never stored, no
                        // row matches and nothing is created, so the flag is lost.
                        withDatabase(context, true) { db ->
                                db.update(tableName,
                                        asContentValues(flagName, flagValue),
                                        "$TOUR_POINT_ID = ?",
                                        arrayOf(tourPointId.id))
                        }
                }

                /**
                 * Convenience method for setting the dismissed-flag.
                 */
                suspend fun setNotificationDismissed(tourPointId: TourPointId, context: Context) =
                        setFlagForTourPoint(NOTIFICATION_DISMISSED, true, tourPointId, context)

                /**
                 * Set the dismissed-flag of every PersistentTourData that belongs to the given tour.
                 */
                suspend fun setNotificationDismissedForAllStationsInTour(tourId: TourId,
                                                                         dismissed: Boolean,
                                                                         context: Context) {
                        // The where clause does not exclude the tour row, so the tour's own row
                        // gets the flag too. Unlike the single-point setters, this one can also
                        // clear the flag by passing false.
                        withDatabase(context, true) { db ->
                                db.update(tableName,
                                        asContentValues(NOTIFICATION_DISMISSED, dismissed),
                                        "$TOUR_ID = ?",
                                        arrayOf(tourId.id))
                        }
                }

                /**
                 * Convenience method for setting the viewed-flag.
                 */
                suspend fun setViewedAfterNotification(tourPointId: TourPointId, context: Context) =
                        setFlagForTourPoint(VIEWED_AFTER_NOTIFICATION, true, tourPointId, context)

                /**
                 * Convenience method for setting the listened-to-flag.
                 */
                suspend fun setListenedTo(tourPointId: TourPointId, context: Context) =
                        setFlagForTourPoint(LISTENED_TO, true, tourPointId, context)

                /**
                 * Convert tour object to persistent data object.
                 */
                fun fromTour(tour: Tour,
                             savedExplicitly: Boolean) =
                        PersistentTourData(
                                id = -1L,
                                created = DateUtil.now(),
                                tourId = tour.id,
                                tourPointId = null,
                                savedExplicitly = savedExplicitly,
                                listenedTo = false,
                                viewedAfterNotification = false,
                                notificationDismissed = false,
                                jsonString = tour.toJson().toCompactJsonString()
                        )

                /**
                 * Load PersistentTourData for the given tour point, and use it to fill the flags of a new
                 * PersistentTourData for the given tour point (fill notification flags and similar).
                 */
                suspend fun fromTourPoint(tourPoint: FullTourPoint,
                                          savedExplicitly: Boolean,
                                          context: Context): PersistentTourData {

                        // Flags from the stored row of the same point are carried over; a point
                        // with no stored row starts with all three flags false.
                        val previous = loadTourPointData(tourPointId = tourPoint.id, context = context)

                        // Id -1 marks a row not yet inserted; created is set to now on every save,
                        // which decides the pruning order.
                        return PersistentTourData(
                                id = -1L,
                                created = DateUtil.now(),
                                tourId = tourPoint.tourId,
                                tourPointId = tourPoint.id,
                                savedExplicitly = savedExplicitly,
                                listenedTo = previous?.listenedTo ?: false,
                                viewedAfterNotification = previous?.viewedAfterNotification ?: false,
                                notificationDismissed = previous?.notificationDismissed ?: false,
                                jsonString = tourPoint.toJson().toCompactJsonString()
                        )
                }

                /**
                 * Find PersistentTourData for the given tour.
                 */
                suspend fun loadTourData(tourId: TourId, context: Context): PersistentTourData? =
                        withDatabase(context, false) { db ->
                                db.query(tableName, null, "$TOUR_ID = ? AND $TOUR_POINT_ID IS NULL", arrayOf(tourId.id), null, null, null)
                                        .use { getOnlyRow(it) }
                        }

                /**
                 * Load tour data for all explicitly saved tours.
                 */
                suspend fun loadExplicitlySavedTours(context: Context, from: Int, maxItems: Int): List<Tour> =
                        withDatabase(context, false) { db ->
                                db.query(tableName, null, "$SAVED_EXPLICITLY = 1 AND $TOUR_POINT_ID IS NULL", null, null, null, null,
                                        "$from,$maxItems")
                                        .use { getAllRows(it) }
                                        .mapNotNull { it.toTour() }
                        } ?: emptyList()

                /**
                 * Load the first untouched tour point of every tour that is neither downloaded nor dismissed, and
                 * transform it with the given handler. These points are used to send near-guides notifications.
                 */
                suspend fun <T> loadTourPointsForNearGuidesNotification(context: Context,
                                                                        handler: (FullTourPoint) -> T): List<T> =
                        withDatabase(context, false) { db ->

                                val onlyUndownloadedAndUndismissed = "$TOUR_ID NOT IN (SELECT $TOUR_ID FROM $tableName WHERE $TOUR_POINT_ID IS NULL) AND $NOTIFICATION_DISMISSED = 0"
                                // Tours with point rows but no tour row count as not downloaded.
                                // The MIN(id) subquery picks, per tour, the point row inserted
                                // earliest among points neither listened to nor viewed, and only
                                // then does the outer filter reject it if dismissed. Example:
                                // points with ids 10 (untouched, dismissed) and 11 (untouched, not
                                // dismissed) give MIN 10, which the outer filter drops, so that
                                // tour yields no point. Rows whose flags are NULL never match = 0.
                                val untouchedPoints = "$LISTENED_TO = 0 AND $VIEWED_AFTER_NOTIFICATION = 0"

                                // first untouched point of each tour
                                val selection = "$onlyUndownloadedAndUndismissed AND " +
                                        "$ID IN (SELECT MIN($ID) FROM $tableName WHERE $TOUR_POINT_ID IS NOT NULL AND " +
                                        "$untouchedPoints GROUP BY $TOUR_ID)"

                                // load values and map them
                                db.query(tableName, null, selection, null, null, null, null)
                                        .use { getAllRows(it) }
                                        .mapNotNull { it.toTourPoint() }
                                        .map(handler)
                        } ?: emptyList()

                /**
                 * Iterate over all given tours.
                 */
                suspend fun <T> loadAndTransformAllTours(context: Context, handler: (Tour) -> T): List<T> =
                        withDatabase(context, false) { db ->
                                db.query(tableName, null, "$TOUR_POINT_ID IS NULL", null, null, null, null)
                                        .use { getAllRows(it) }
                                        .mapNotNull { it.toTour() }
                                        .map(handler)
                        } ?: emptyList()

                /**
                 * True as soon as any row has this tour id, whether it is the tour row or only a
                 * point row; a null result from withDatabase reads as false.
                 */
                suspend fun isTourDownloaded(context: Context, tourId: TourId): Boolean =
                        withDatabase(context, false) { db ->
                                db.query(tableName, null, "$TOUR_ID = ?", arrayOf(tourId.id), null, null, null)
                                        .use { it.count > 0 }
                        } ?: false

                /**
                 * Find PersistentTourData for the given tour point.
                 */
                suspend fun loadTourPointData(tourPointId: TourPointId,
                                              context: Context): PersistentTourData? =

                        withDatabase(context, false) { db ->
                                db.query(tableName, null, "$TOUR_POINT_ID = ?", arrayOf(tourPointId.id), null, null, null)
                                        .use { getOnlyRow(it) }
                        }

                /**
                 * Count how many points in the given tour were dismissed in the notification in the past.
                 */
                suspend fun numberOfDismissedStationsInTour(tourId: TourId, context: Context): Int =

                        withDatabase(context, false) { db ->
                                db.query(tableName, null,
                                        "$TOUR_ID = ? AND $NOTIFICATION_DISMISSED = 1 AND $TOUR_POINT_ID IS NOT NULL",
                                        arrayOf(tourId.id), null, null, null)
                                        .use { it.count }
                        } ?: 0

                /**
                 * Load tour with all of its tour points.
                 */
                suspend fun loadTourWithPoints(tourId: TourId, context: Context): TourWithPoints? {

                        // Start time for the duration in both log lines.
                        val start = System.currentTimeMillis()

                        // Null comes either from withDatabase itself or from toTourWithPoints
                        // rejecting incomplete rows; both cases fall through to the not-available
                        // log.
                        val result: TourWithPoints? =
                                withDatabase(context, false) { db ->
                                        toTourWithPoints(
                                                db.query(tableName, null, "$TOUR_ID = ?", arrayOf(tourId.id), null, null, null)
                                                        .use { getAllRows(it) })
                                }

                        // Success path: log the load time and return the assembled tour.
                        if (result != null) {
                                logInfo(
                                        "Loaded tour with points ($tourId) from database in ${System.currentTimeMillis() - start} ms.")

                                return result
                        }

                        // Reached when no complete tour could be built, including when the rows
                        // exist but a point is missing or fails to parse.
                        logInfo(
                                "Looked for tour with points ($tourId) in database (not available) in ${System.currentTimeMillis() - start} ms.")

                        return null
                }

                /**
                 * Builds a tour only from a complete set of rows: a tour row that parses, exactly
                 * numberOfPoints point rows, and every one of them parsing. Example: a tour
                 * declaring 5 points with 5 point rows of which one has broken JSON gives 4 parsed
                 * points, 4 ≠ 5, so the result is null. The surviving points are ordered by
                 * TourPointPositionComparator, not by row order.
                 */
                fun toTourWithPoints(persistentData: List<PersistentTourData>): TourWithPoints? {

                        // check that we have a valid tour object
                        val tour = persistentData.firstOrNull { it.tourPointId === null }?.toTour() ?: return null

                        // check that all points are available
                        if (persistentData.filter { it.tourPointId != null }.size != tour.numberOfPoints) return null

                        // check that all points were correctly parsed
                        val points = persistentData.filter { it.tourPointId != null }.mapNotNull { it.toTourPoint() }
                        // Checked again after parsing because mapNotNull drops the points whose
                        // JSON failed to convert.
                        if (points.size != tour.numberOfPoints) return null

                        // sort points by their position in the tour
                        return TourWithPoints(
                                tour,
                                DateUtil.now(),
                                points.sortedWith(TourPointPositionComparator)
                        )
                }
        }

        /**
         * Returns this instance unchanged.
         */
        override fun identity() = this

        /**
         * Returns a copy with the new id; this instance keeps its own id, for example -1 for rows
         * built by fromTour and fromTourPoint.
         */
        override fun withId(id: Long) = copy(id = id)

        /**
         * Links each row to the companion, which holds the table name, columns and helper.
         */
        override val queries = PersistentTourData.Companion
        override val idFieldName = ID
        /**
         * Maps each column name to this row's value, including the id, so all nine columns in
         * CREATE_TABLE have an entry.
         */
        override fun asMap(): Map<String, Serializable?> =
                mapOf(
                        ID to id,
                        TOUR_ID to tourId,
                        TOUR_POINT_ID to tourPointId,
                        CREATED to created,
                        SAVED_EXPLICITLY to savedExplicitly,
                        LISTENED_TO to listenedTo,
                        VIEWED_AFTER_NOTIFICATION to viewedAfterNotification,
                        NOTIFICATION_DISMISSED to notificationDismissed,
                        JSON_STRING to jsonString
                )

        /**
         * Gives a Tour only for tour rows; point rows return null, and callers use mapNotNull or
         * an elvis to skip the rows that give no result.
         */
        fun toTour(): Tour? =

                if (tourPointId != null) null
                else {
                        JsonUtil.parseAndConvertCatchingExceptions(jsonString, jsonToTour)
                }

        /**
         * The mirror of toTour: gives a point only for rows with a tourPointId, and callers drop
         * the rows that give no result.
         */
        fun toTourPoint(): FullTourPoint? =

                if (tourPointId == null) null
                else {
                        JsonUtil.parseAndConvertCatchingExceptions(jsonString, jsonToTourPoint)
                }
}
