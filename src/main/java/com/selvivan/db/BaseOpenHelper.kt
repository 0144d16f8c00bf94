/*
 * Creates the schema by running one SQL string when the database file is first made, while version
 * increases leave existing tables unchanged.
 */
package com.selvivan.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * A very simple SQLite open helper.
 */
abstract class BaseOpenHelper(
        context: Context,
        databaseFileName: String,
        databaseVersion: Int,
        val createTableSql: String
) : SQLiteOpenHelper(context, databaseFileName, null, databaseVersion) {

    override fun onCreate(db: SQLiteDatabase) {
        // execSQL runs just one statement.
        db.execSQL(createTableSql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Schema upgrades are not handled.
    }
}
