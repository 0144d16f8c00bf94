/*
 * Supplies default query helpers for a table-backed model type, where implementers provide the
 * table name, id column, an open-helper wrapper and a cursor-to-object mapping. The row readers
 * turn a cursor into one object, a list or a transformed list, closing the cursor when done, and
 * database work is handed to the wrapper's withDatabase.
 */
package com.selvivan.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

interface BaseSQLiteQueries<T : SQLiteObject<T>> {
    val tableName: String
    @Suppress("PropertyName")
    val ID: String
    val openHelper: BaseOpenHelperObject<out SQLiteOpenHelper>

    fun fromCursor(cursor: Cursor): T

    fun asContentValues(key: String, value: Any): ContentValues {
        return SQLiteObject.asContentValues(key, value)
    }

    fun asContentValues(map: Map<String, Any?>): ContentValues {
        return SQLiteObject.asContentValues(map)
    }

    fun deleteInDb(id: Long, db: SQLiteDatabase) {
        db.delete(tableName, "$ID=?", arrayOf(id.toString()))
    }

    /**
     * Null when there are no rows, and with several rows only the first is read.
     */
    fun getOnlyRow(cursor: Cursor): T? {
        return cursor.use {
            if (it.count == 0) {
                null
            } else {
                it.moveToFirst()
                fromCursor(it)
            }
        }
    }

    fun getAllRows(cursor: Cursor): List<T> {
        return cursor.use {
            val list = mutableListOf<T>()
            // On an empty cursor this leaves it after the last row, so the loop never runs and the
            // list stays empty.
            it.moveToFirst()
            while (!it.isAfterLast) {
                list += fromCursor(it)
                it.moveToNext()
            }
            list
        }
    }

    fun <R> transformAllRows(cursor: Cursor, transform: (T) -> R?): List<R> {
        return cursor.use {
            val list = mutableListOf<R>()
            it.moveToFirst()
            while (!it.isAfterLast) {
                // Rows the transform maps to null are dropped.
                transform(fromCursor(it))?.let { list += it }
                it.moveToNext()
            }
            list
        }
    }

    suspend fun <V> withDatabase(
            context: Context,
            writable: Boolean,
            func: suspend (SQLiteDatabase) -> V?
    ): V? = openHelper.withDatabase(context, writable, func)
}
