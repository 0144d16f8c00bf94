/*
 * Keeps, for each tour, the finished tour point ids as a JSON list and a flag saying linear mode
 * was left, both in shared preferences under keys built from the tour id value. Changes to the
 * finished list are reported to AutoPlayService once written. The linear-mode flag is also pushed
 * to a single LiveData shared by all instances, which drives a notification.
 */
package com.selvivan.tour

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.selvivan.autoplay.AutoPlayService
import com.selvivan.autoplay.AutoPlayState
import com.selvivan.common.BasePreferencesStore
import com.selvivan.json.JsonUtil

class FinishedTourPointsStore(context: Context) : BasePreferencesStore(context), AutoPlayState {

    override fun addFinishedPoint(tourId: TourId, tourPointId: TourPointId) {
        // Points for a tour that AutoPlayService does not report as current are dropped without
        // any write.
        if (AutoPlayService.isCurrentTour(tourId)) {
            val finishedPoints = getFinishedPointsOfTour(tourId)
            // A duplicate id causes neither a write nor a notification.
            if (!finishedPoints.contains(tourPointId)) {
                edit {
                    // New ids go to the front, so the list is newest first: adding c to [b, a]
                    // stores [c, b, a].
                    val newList = listOf(tourPointId) + finishedPoints
                    putString(finishedPointsOfTourPref(tourId), JsonUtil.asJsonString(newList))
                }
                AutoPlayService.notifyFinishedStationsChangedForTour(tourId)
            }
        }
    }

    override fun clearForTour(tourId: TourId) {
        edit {
            remove(finishedPointsOfTourPref(tourId))
            remove(linearModeLeftForTour(tourId))
        }
        AutoPlayService.notifyFinishedStationsChangedForTour(tourId)
        // postValue can be called from any thread and delivers the value on the main thread.
        showLinearModeLeftNotification.postValue(false)
    }

    override fun getFinishedPointsOfTour(tourId: TourId): List<TourPointId> {
        val jsonString = prefs.getString(finishedPointsOfTourPref(tourId), null)
        // With no stored key, or a parse result of null, an empty list is returned.
        return JsonUtil.parse(jsonString)?.toList()?.map { TourPointId(it.toString()) }
                ?: listOf()
    }

    override fun setLinearModeLeft(tourId: TourId) {
        edit {
            putBoolean(linearModeLeftForTour(tourId), true)
        }
        showLinearModeLeftNotification.postValue(true)
    }

    override fun linearModeLeft(tourId: TourId): Boolean {
        return prefs.getBoolean(linearModeLeftForTour(tourId), false)
    }

    private fun finishedPointsOfTourPref(tourId: TourId) = "finishedPointsOfTour_" + tourId.value
    private fun linearModeLeftForTour(tourId: TourId) = "linearModeLeftForTour_" + tourId.value

    companion object {
        /**
         * Lives in the companion, so it is one value for all tours and instances, not per tour.
         */
        val showLinearModeLeftNotification = MutableLiveData(false)
    }
}
