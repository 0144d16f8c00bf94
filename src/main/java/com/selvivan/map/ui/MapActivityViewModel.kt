/*
 * Keeps the map screen's state as one immutable TourStateOnMap in LiveData and derives a separate
 * stream for each view from it. Every change goes through changeState, which applies a copy
 * function to the current value. Tour loads and viewport point loads run in viewModelScope and
 * write back only if the state still wants that result. While a tour is selected, viewport points
 * are not loaded, and selecting a tour clears them.
 */
package com.selvivan.map.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.selvivan.common.ui.BaseViewModel
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.loadingWhile
import com.selvivan.map.GeoCodeResult
import com.selvivan.map.MapViewPortInfo
import com.selvivan.map.TourPointsForMap
import com.selvivan.map.TourStateOnMap
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithOptionalPoint
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.TourSmallInfoViewModel
import kotlinx.coroutines.launch

class MapActivityViewModel(app: Application): BaseViewModel(app) {

	private val _state = MutableLiveData<TourStateOnMap>()

	val state: LiveData<TourStateOnMap> = _state

	/**
	 * Falls back to TourStateOnMap.empty before the first change, so changeState always gets a
	 * non-null state.
	 */
	val currentState: TourStateOnMap
		get() = _state.value ?: TourStateOnMap.empty

	val loadingInfo = MutableLiveData<LoadingInfo>(LoadingInfo.notLoading)
	val myLocationTracked = MutableLiveData<Boolean>()
	val satelliteMapDisplayed = MutableLiveData<Boolean>(false)

	val isMyLocationTracked: Boolean
		get() = myLocationTracked.value ?: false

	val isSatelliteMapDisplayed: Boolean
		get() = satelliteMapDisplayed.value ?: false


	val initialViewPortInfo = MutableLiveData<MapActivity.InitialViewPortInfo>()

	val currentViewPortInfo = MutableLiveData<MapViewPortInfo>()

	val geoCodeResult = MutableLiveData<GeoCodeResult>(null)

	/**
	 * distinctUntilChanged stops observers from re-running when only an unrelated part of the
	 * state changes.
	 */
	val tourWithPoint: LiveData<TourWithOptionalPoint?> = _state.map { it.tourWithPoint }.distinctUntilChanged()
	val tour: LiveData<TourWithPoints?> = _state.map { it.currentTour }.distinctUntilChanged()
	val singleTourPointsOtherTours = _state.map { it.tourPointsForMap?.singlePoints ?: listOf() }.distinctUntilChanged()
	val aggregatedTourPoints = _state.map { it.tourPointsForMap?.aggregatedPoints ?: listOf() }.distinctUntilChanged()

	internal fun changeState(change: (TourStateOnMap) -> TourStateOnMap) {
		// Uses setValue, so callers must be on the main thread. The coroutines here run on
		// viewModelScope's main dispatcher, which meets this.
		_state.value = change(currentState)
	}

	fun init(tourId: TourId?, tourPointId: TourPointId?) {
		changeState { it.copy(tourId, tourPointId) }
		loadTour(tourId)
	}

	fun changeCurrentTourPoint(id: TourPointId?) {
		changeState { it.copy(currentTourPointId = id) }
	}

	fun changeCurrentTourAndPoint(tourId: TourId?, pointId: TourPointId?) {
		// Same tour, shown and not replaced by another one loading: only the point moves, so no
		// reload is started.
		if (currentState.currentTour?.id == tourId && currentState.currentTourId == tourId)
			changeCurrentTourPoint(pointId)
		else {
			changeState { it.copy(tourId, pointId) }
			loadTour(tourId)
		}
	}

	fun loadTourPointsForMap() {
		// only if MapViewPort is set and it is not yet loaded
		synchronized(this) {
			val viewPort = currentViewPortInfo.value ?: return
			// Skips the load when a tour id is set, or when the points already held cover this
			// viewport.
			if (currentState.currentTourId != null || currentState.tourPointsForMap?.contains(viewPort) == true)
				return

			// check the cache first
			val cachedTourPoints = TourPointsForMap.loadFromCache(viewPort)
			// A cache hit is applied at once without touching loadingInfo.
			if (cachedTourPoints != null)
				changeState { it.copy(tourPointsForMap = cachedTourPoints) }
			else if (isNetworkAvailable()) {
				// if not use API
				viewModelScope.launch {
					loadingWhile(loadingInfo, { TourPointsForMap.loadFromApiOrCache(apiAccess, viewPort) }) { result ->
						if (currentState.currentTourId == null)
							changeState { it.copy(tourPointsForMap = result) }
					}
				}
			}
		}
	}

	val tourSmallInfoViewModel = object: TourSmallInfoViewModel {
		override val tour = _state.map { it.currentTour?.tour }

		override val positionInTour = _state.map { it.currentTourPoint?.positionInTour }

		override fun closeCurrentTour() {
			// Passes null for the first three copy parameters, leaving the other fields as they
			// are.
			changeState { it.copy(null, null, null) }
		}

		override fun selectPreviousStationInTour() {
			// previousPoint or nextPoint returns null at either end of the tour, and then the
			// state is left unchanged.
			currentState.pointWithTour?.previousPoint()?.let { changeCurrentTourPoint(it.id) }
		}

		override fun selectNextStationInTour() {
			currentState.pointWithTour?.nextPoint()?.let { changeCurrentTourPoint(it.id) }
		}
	}

	internal fun selectTour(points: TourWithPoints) {
		// Keeps the point already chosen, or else takes the tour's first point. With an empty
		// point list it is null.
		val currentTourPointId = currentState.currentTourPointId ?: points.points.getOrNull(0)?.id
		changeState { it.copy(currentTourPointId = currentTourPointId, currentTour = points, tourPointsForMap = null) }
	}

	fun reloadCurrentTour() {
		currentState.currentTourId?.let { loadTour(it) }
	}

	private fun loadTour(tourId: TourId?) {
		if (tourId != null) {
			viewModelScope.launch {
				loadingWhile(loadingInfo, { TourWithPoints.getFromCacheOrApi(apiAccess, tourId, null) }) {
					// Drops a stale result. For example, if tour A finishes loading after the user
					// switched to B or closed the tour, currentTourId no longer equals A and
					// nothing changes.
					if (currentState.currentTourId == it.id)
						selectTour(it)
				}
			}
		}
	}
}
