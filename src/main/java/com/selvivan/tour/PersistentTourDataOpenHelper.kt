/*
 * Creates and upgrades the SQLite table for persisted tour data at schema version 4, with
 * instances coming from the companion's createOpenHelper. Upgrading from version 1 adds three flag
 * columns, and any older database then has null flags set to 0 so that flag = 0 queries match
 * them.
 */
package com.selvivan.tour

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.selvivan.common.Logging
import com.selvivan.db.BaseOpenHelper
import com.selvivan.db.BaseOpenHelperObject

class PersistentTourDataOpenHelper(context: Context) : BaseOpenHelper(
	context,
	PersistentTourData.tableName,
	VERSION,
	PersistentTourData.CREATE_TABLE), Logging {
	private val t = PersistentTourData

	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		// From version 2 or 3, only the null reset below runs.
		if (oldVersion == 1 && newVersion == VERSION) {
			db.execSQL("ALTER TABLE ${t.tableName} ADD COLUMN ${t.LISTENED_TO} INTEGER;")
			db.execSQL("ALTER TABLE ${t.tableName} ADD COLUMN ${t.VIEWED_AFTER_NOTIFICATION} INTEGER;")
			db.execSQL("ALTER TABLE ${t.tableName} ADD COLUMN ${t.NOTIFICATION_DISMISSED} INTEGER;")
		}
		// Older rows may hold null in the flag columns; reset them to 0
		if (oldVersion < VERSION && newVersion == VERSION) {
			// Example: upgrading from 1 to 4 adds the columns with no values, so every existing
			// row gets 0 in all three.
			db.update(t.tableName, t.asContentValues(t.LISTENED_TO, 0), "${t.LISTENED_TO} is null", null)
			db.update(t.tableName, t.asContentValues(t.VIEWED_AFTER_NOTIFICATION, 0), "${t.VIEWED_AFTER_NOTIFICATION} is null", null)
			db.update(t.tableName, t.asContentValues(t.NOTIFICATION_DISMISSED, 0), "${t.NOTIFICATION_DISMISSED} is null", null)
		}
	}

	companion object: BaseOpenHelperObject<PersistentTourDataOpenHelper>() {
		val VERSION = 4
		override fun createOpenHelper(context: Context) = PersistentTourDataOpenHelper(context)
	}
}
