/*
 * Loads a tour with its points and exposes it as LiveData, with primary loading state for tour
 * loads and secondary state for like toggles. load stores the id and calls reload. reload launches
 * a coroutine that reads from cache or API in the current language, and a counter discards answers
 * that a newer load has replaced. reload, changeLanguage's reload and toggleTourLike do nothing
 * until load has set an id.
 */
package com.selvivan.tour.ui.details

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.selvivan.R
import com.selvivan.comment.ui.CommentsOverviewViewModel
import com.selvivan.common.DateUtil
import com.selvivan.common.ui.BaseViewModel
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.Tour
import com.selvivan.tour.TourHistory
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import kotlinx.coroutines.launch

open class TourDetailsViewModel(app: Application) : BaseViewModel(app) {
    private var tourId: TourId? = null
    private var latestLoad = 0

    /**
     * Null until changeLanguage sets it, and passed as-is to every later fetch.
     */
    private val languageCode = MutableLiveData<String?>(null)

    val tourWithPoints = MutableLiveData<TourWithPoints>()
    /**
     * Derived from tourWithPoints and handed to commentsOverviewModel, so the comments model gets
     * the tour from each published result.
     */
    val tour: LiveData<Tour> = tourWithPoints.map { it.tour }

    val primaryLoadingInfo = MutableLiveData(LoadingInfo.notLoading)
    val secondaryLoadingInfo = MutableLiveData(LoadingInfo.notLoading)

    val commentsOverviewModel = CommentsOverviewViewModel(apiAccess, tour)

    fun load(tourId: TourId, forceReload: Boolean = false) {
        // A repeat call with the same id is a no-op unless forceReload is true.
        if (this.tourId != tourId || forceReload) {
            this.tourId = tourId
            reload(forceReload)
        }
    }

    fun reload(forceReload: Boolean = false, showLoadingSpinner: Boolean = true) {
        // Before any load there is no id, so this returns without touching the loading state.
        val tourId = tourId ?: return

        if (showLoadingSpinner) primaryLoadingInfo.value = LoadingInfo.loadingNoText
        // Example: reloads A and B run as 1 and 2; if A finishes after B, 1 != 2 and A's result is
        // ignored.
        val load = ++latestLoad
        viewModelScope.launch {
            val tourResponse = TourWithPoints.getFromCacheOrApi(apiAccess, tourId, languageCode.value, forceReload)
            // An answer to a load that a newer one replaced is dropped, so it can't overwrite it.
            if (load != latestLoad) return@launch
            when (tourResponse) {
                is ApiCallSuccess -> {
                    // A null value keeps the previous tour, yet history and loading state still
                    // update.
                    tourResponse.value?.let { tourWithPoints.value = it }
                    saveTourInHistory(tourId)
                    primaryLoadingInfo.value = LoadingInfo.notLoading
                }
                is ApiCallFailure -> {
                    // The previously loaded tour stays in place on failure.
                    primaryLoadingInfo.value = LoadingInfo.error(tourResponse.errorAsString)
                }
            }
        }
    }

    private fun saveTourInHistory(tourId: TourId) {
        TourHistory.addTour(tourId, baseContext())
    }

    fun changeLanguage(languageCode: String) {
        this.languageCode.value = languageCode
        // Before load this only stores the code, so the first load uses it.
        reload()
    }

    fun toggleTourLike() {
        val tourId = tourId ?: return

        // Uses the secondary state so the main tour spinner is left alone.
        secondaryLoadingInfo.value = LoadingInfo.loadingWithText(msg(R.string.guidedetails_transferring_like))
        viewModelScope.launch {
            when (val tourResponse = apiAccess.toggleTourLike(tourId)) {
                is ApiCallSuccess -> {
                    // With no tour loaded, the result is discarded, but the secondary state is
                    // still cleared.
                    tourWithPoints.value?.let {
                        tourWithPoints.value = it.copy(tourResponse.value, DateUtil.now()).putIntoCache(baseContext())
                    }
                    secondaryLoadingInfo.value = LoadingInfo.notLoading
                }
                is ApiCallFailure -> {
                    secondaryLoadingInfo.value = LoadingInfo.error(tourResponse.errorAsString)
                }
            }
        }
    }
}
