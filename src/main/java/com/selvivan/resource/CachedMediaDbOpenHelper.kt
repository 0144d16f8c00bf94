/*
 * Opens the database named "cache" at version 1 with the CachedMedia.CREATE_TABLE statement. The
 * companion gives BaseOpenHelperObject the createOpenHelper factory.
 */
package com.selvivan.resource

import android.content.Context
import com.selvivan.db.BaseOpenHelper
import com.selvivan.db.BaseOpenHelperObject

class CachedMediaDbOpenHelper(context: Context)
    : BaseOpenHelper(context, "cache", DB_VERSION, CachedMedia.CREATE_TABLE) {

    companion object : BaseOpenHelperObject<CachedMediaDbOpenHelper>() {
        val DB_VERSION = 1

        override fun createOpenHelper(context: Context): CachedMediaDbOpenHelper {
            return CachedMediaDbOpenHelper(context)
        }
    }
}
