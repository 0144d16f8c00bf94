/*
 * Remembers the last played tour and tour point in its own private preferences file, replacing the
 * base store's prefs. Both ids are written and removed together, and reading them back yields a
 * pair only when both are present.
 */
package com.selvivan.tour

import android.content.Context
import android.content.SharedPreferences
import com.selvivan.common.BasePreferencesStore

class LastPlayedStore(context: Context) : BasePreferencesStore(context) {
    override val prefs: SharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE)

    fun saveLastPlayedTourPoint(tourPoint: FullTourPoint) {
        edit {
            putString(LAST_PLAYED_TOUR_ID, tourPoint.tourId.value)
            putString(LAST_PLAYED_TOURPOINT_ID, tourPoint.id.value)
        }
    }

    fun clear() {
        edit {
            remove(LAST_PLAYED_TOUR_ID)
            remove(LAST_PLAYED_TOURPOINT_ID)
        }
    }

    fun getLastPlayedTourPoint(): TourAndPointIds? {
        val tourId = prefs.getString(LAST_PLAYED_TOUR_ID, null)
        val tourPointId = prefs.getString(LAST_PLAYED_TOURPOINT_ID, null)
        // If either key is missing, for example after clear or before any save, null is returned
        // instead of a half-filled pair.
        return if (tourId != null && tourPointId != null)
            TourAndPointIds(TourId(tourId), TourPointId(tourPointId))
        else
            null
    }

    companion object {
        private const val SHARED_PREFERENCES_FILE = "tourPreferences"
        private const val LAST_PLAYED_TOUR_ID = "lastPlayedTourId"
        private const val LAST_PLAYED_TOURPOINT_ID = "lastPlayedTourPointId"
    }
}
