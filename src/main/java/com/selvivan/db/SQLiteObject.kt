/*
 * Lets a record persist itself in SQLite. An implementer supplies its id, the name of the id
 * column, a BaseSQLiteQueries and a map of column values. save turns that map into ContentValues,
 * inserts it through queries.withDatabase and returns a copy of the object built by withId or
 * identity. The companion converts each value into ContentValues according to its runtime type.
 */
package com.selvivan.db

import android.content.ContentValues
import android.content.Context

import com.selvivan.common.Id

import hirondelle.date4j.DateTime

interface SQLiteObject<T : SQLiteObject<T>> {
    val id: Long
    val idFieldName: String
    val queries: BaseSQLiteQueries<T>

    fun asMap(): Map<String, Any?>

    fun asContentValues(): ContentValues = asContentValues(asMap())

    /**
     * When the block's result comes back null, save returns identity() rather than a copy carrying
     * the new row id.
     */
    suspend fun save(context: Context): T {
        val id = queries.withDatabase(context, true) { db ->
            db.insert(queries.tableName, null, asContentValues())
        }
        return id?.let { withId(it) } ?: identity()
    }

    suspend fun delete(context: Context) {
        // Rows whose idFieldName column equals this id are removed, with the id passed as a bound
        // argument rather than spliced into the SQL.
        queries.withDatabase(context, true) { db ->
            db.delete(queries.tableName, "$idFieldName=?", arrayOf(id.toString()))
        }
    }

    fun withId(id: Long): T
    fun identity(): T

    companion object {
        val SQLITE_DATE_FORMAT = "YYYY-MM-DD hh:mm:ss.fff"

        fun asContentValues(map: Map<String, Any?>): ContentValues {
            return ContentValues().also { cv ->
                map.forEach { (key, value) ->
                    putIntoContentValues(key, value, cv)
                }
            }
        }

        fun asContentValues(key: String, value: Any?): ContentValues = asContentValues(mapOf(key to value))

        private fun putIntoContentValues(key: String, value: Any?, cv: ContentValues) {
            when (value) {
                null -> cv.putNull(key)
                is Long -> {
                    // A negative Long under the literal key "id" is left out, so the insert omits
                    // that column: id -1 is dropped, while id 5 is written.
                    if (key != "id" || value >= 0)
                        cv.put(key, value)
                }
                is Int -> cv.put(key, value)
                is Double -> cv.put(key, value)
                is String -> cv.put(key, value)
                is DateTime -> cv.put(key, value.format(SQLITE_DATE_FORMAT))
                is Id -> cv.put(key, value.value)
                is Boolean -> cv.put(key, value)
                else -> throw RuntimeException("No handler for $value in ${this::class.simpleName}")
            }
        }
    }
}
