/*
 * Adds a selected point to the tour details view model. The selected point id and the loaded tour
 * are combined into the selected point, and a small-info adapter exposes the tour and position and
 * sends previous/next navigation back into the selection. Loading by station id first asks the API
 * for the tour id, then selects the point and loads that tour.
 */
package com.selvivan.tour.ui.details

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import com.selvivan.R
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.Tour
import com.selvivan.tour.TourPointHistory
import com.selvivan.tour.TourPointId
import com.selvivan.tour.ui.TourSmallInfoViewModel

import kotlinx.coroutines.launch

class TourPointDetailsViewModel(app: Application) : TourDetailsViewModel(app) {

    private val _selectedTourPointId = MutableLiveData<TourPointId?>(null)
    val selectedTourPointId: LiveData<TourPointId?> = _selectedTourPointId
    /**
     * switchMap re-maps tourWithPoints for each new id, so the selected point is recomputed
     * whenever either the id or the loaded tour changes.
     */
    val selectedTourPoint = selectedTourPointId.switchMap { id ->
        tourWithPoints.map { tour ->
            tour.point(id)
        }
    }

    private val tourSmallInfoViewModel = object : TourSmallInfoViewModel {
        override val tour: LiveData<Tour?> = this@TourPointDetailsViewModel.tour.map { it }
        override val positionInTour: LiveData<Int?> = selectedTourPoint.map { point ->
            point?.positionInTour
        }
        override fun selectPreviousStationInTour() = selectPreviousStation()
        override fun selectNextStationInTour() = selectNextStation()
        override fun closeCurrentTour() {
            // do nothing
        }
    }

    fun loadTourByStationId(id: TourPointId, forceReload: Boolean) {
        primaryLoadingInfo.value = LoadingInfo.loadingWithText(msg(R.string.guidedetails_load_tourdata))

        viewModelScope.launch {
            val result = apiAccess.loadTourIdForStationId(id)
            // The loading indicator is cleared before branching; on failure it is then replaced by
            // the error state.
            primaryLoadingInfo.value = LoadingInfo.notLoading
            when (result) {
                is ApiCallSuccess -> {
                    // The id is set before the tour is loaded, so selectedTourPoint resolves once
                    // tourWithPoints emits the new tour.
                    selectTourPoint(id)
                    load(result.value, forceReload)
                }
                is ApiCallFailure -> {
                    primaryLoadingInfo.value = LoadingInfo.error(result.errorAsString)
                }
            }
        }
    }

    fun selectPreviousStation() {
        getPointWithTour()?.previousPoint()?.let {
            selectTourPoint(it.id)
        }
    }

    fun selectNextStation() {
        getPointWithTour()?.nextPoint()?.let {
            selectTourPoint(it.id)
        }
    }

    fun selectTourPoint(pointId: TourPointId?) {
        // Re-selecting the current point is a no-op, which keeps it from being added to the
        // history twice; passing null clears the selection without recording anything.
        if (_selectedTourPointId.value != pointId) {
            _selectedTourPointId.value = pointId
            if (pointId != null) {
                TourPointHistory.addPoint(pointId, baseContext())
            }
        }
    }

    /**
     * Yields null when no tour is loaded, no point is selected, or the tour has no point with that
     * id.
     */
    fun getPointWithTour(): PointWithTour? = tourWithPoints.value?.let { tour ->
        _selectedTourPointId.value?.let { pointId ->
            tour.point(pointId)?.let { point -> PointWithTour(point, tour) }
        }
    }

    fun getTourSmallInfoViewModel(): TourSmallInfoViewModel {
        return tourSmallInfoViewModel
    }
}
