/*
 * Shows the main screen's tour list, which depends on the device location. On first view, once
 * resumed, the fragment requests a location, stores it in the activity-scoped view model and
 * reloads; pull-to-refresh repeats this. The view model loads pages of BATCH_SIZE, using popular
 * tours when no location is known and nearby tours otherwise. Each list item also receives the
 * current location.
 */
package com.selvivan.tour.ui.lists

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.R
import com.selvivan.common.ui.BaseListLoadingViewModel
import com.selvivan.geodata.GeoPoint
import com.selvivan.http.ApiCallResult
import com.selvivan.tour.Tour

class MainActivityTourListFragment : TourImageListFragment<MainActivityTourListFragment.MainActivityListViewModel>() {
	/**
	 * Scoped to the activity, so the loaded list outlives this fragment's view; that is why the
	 * initial load is skipped when fullList is already filled.
	 */
	override val model : MainActivityListViewModel by activityViewModels()

	@StringRes
	override val generalErrorMessage = R.string.home_no_connection_only_downloaded_guides

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding.swipeRefresh.setOnRefreshListener {
			reloadWithNewLocation()
		}


		// Initial load request, once resumed: the location provider answers only a resumed owner
		if (model.fullList.isEmpty()) {
			lifecycleScope.launchWhenResumed { requestLocationAndLoad() }
		}
	}

	override fun setTourInListItem(listItem: TourImageListItem, tour: Tour, left: Boolean, right : Boolean) {
		listItem.setTour(tour, model.currentLocation.value,left,right)
	}

	// Back end

	class MainActivityListViewModel(app: Application) : BaseListLoadingViewModel<Tour>(app) {

		override val pageSize: Int = BATCH_SIZE

		val currentLocation = MutableLiveData<GeoPoint?>()

		/**
		 * Emits a new pair whenever either the paid-tour set or the location changes.
		 */
		override val listDataDependencies =
			preferences.paidToursLiveData.switchMap { paidTours ->
				currentLocation.map { Pair(it, paidTours) }
			}

		/**
		 * Without a location the most popular tours are loaded, otherwise the tours near it.
		 */
		override suspend fun loadPage(from: Int): ApiCallResult<List<Tour>> {
			val location = currentLocation.value
			return if (location == null)
				apiAccess.loadMostPopularTours(from, pageSize)
			else
				apiAccess.getToursNear(location, from, pageSize)
		}
	}

	private fun requestLocationAndLoad() {
		// Set before the location callback, so loading is flagged during the wait for a location.
		model.loading.value = true
		locationUtil.requestLocation(3600, null) { result ->
			val location = result.location
			// A null location here makes loadPage fall back to the most popular tours.
			model.currentLocation.value = if (location != null) GeoPoint(location) else null
			// Runs after the location is stored, so loadPage reads the new value.
			model.reload()
		}
	}

	private fun reloadWithNewLocation() {
		requestLocationAndLoad()
	}
}
