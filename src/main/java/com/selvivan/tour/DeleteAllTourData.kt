package com.selvivan.tour

import android.database.sqlite.SQLiteDatabase

/**
 * Deletes complete database table.
 *
 * @return number of deleted rows.
 */
internal suspend fun SQLiteDatabase.deleteAllTourData(): Int {
    // A null where clause makes SQLite delete every row in the table, whatever tour or tour point
    // it belongs to.
    return this.delete(PersistentTourData.tableName, null, arrayOf())
}
