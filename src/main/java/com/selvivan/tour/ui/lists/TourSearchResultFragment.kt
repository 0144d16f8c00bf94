/*
 * Shows tour search results as a paged list, driven by the activity-scoped TourListViewModel whose
 * settings supply each item's reference location and the empty-list message. extractParameters
 * hands that model to the nested ListLoadingModel. That model reloads whenever the settings or the
 * paid tours change, fetches each page through the current list type's search function and records
 * the total hit count.
 */
package com.selvivan.tour.ui.lists

import android.app.Application
import android.os.Bundle

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.selvivan.common.ui.BaseListLoadingViewModel
import com.selvivan.common.ui.BasePagedListFragment
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.TourSearchResult

class TourSearchResultFragment : BasePagedListFragment<TourSearchResult.Item, TourListItemView>() {

    private val tourListModel by activityViewModels<TourListViewModel>()

    /**
     * Scoped to the activity, so this loading model is shared with anything else in that activity
     * that asks for it.
     */
    override val model: ListLoadingModel by activityViewModels()

    override fun createItemView(): TourListItemView {
        val context = activity()
        // Each item view observes only the reference location from the settings, so a settings
        // change reaches views already created.
        val data = Transformations.map(tourListModel.settings) { s -> s.referenceLocation }
        return TourListItemView(context, viewLifecycleOwner, data)
    }

    override fun setItemInView(view: TourListItemView, item: TourSearchResult.Item, itemBefore: TourSearchResult.Item?, itemAfter: TourSearchResult.Item?) {
        view.setTour(item.tour, item.matches, true)
    }

    override fun extractParameters(bundle: Bundle?) {
        // loadPage reads this value with !!, so it has to be set before any page is requested.
        model.tourListModel.value = tourListModel
    }

    override fun emptyMessageText(): LiveData<String> {
        return Transformations.map(tourListModel.settings) { s ->
            msg(s.listType.emptyMessageTextId)
        }
    }

    class ListLoadingModel(app: Application) : BaseListLoadingViewModel<TourSearchResult.Item>(app) {

        override val pageSize = PAGE_SIZE
        /**
         * Set by the fragment; listDataDependencies switches to the settings of whichever model is
         * stored here.
         */
        val tourListModel = MutableLiveData<TourListViewModel>()
        val totalHits = MutableLiveData<Long?>()

        // Emits whenever the list settings or the paid tours change
        override val listDataDependencies = Transformations.switchMap(tourListModel) { m ->
                Transformations.switchMap(m.settings) { s ->
                    Transformations.map(preferences.paidToursLiveData) { p ->
                        Pair(s, p)
                    }
                }
            }

        override suspend fun loadPage(from: Int): ApiCallResult<List<TourSearchResult.Item>> {
            val current = tourListModel.value!!.current

            val searchForTours = current.listType.searchForTours
            // A list type without a search function gives an empty page and zero hits, with no API
            // call.
            if (searchForTours == null) {
                totalHits.value = 0L
                return ApiCallSuccess(emptyList())
            }

            val params = ListLoadingParameters(
                from = from,
                limit = pageSize,
                center = current.referenceLocation?.center,
                radius = current.radius,
                sortOrder = current.sortOrder,
                query = current.query,
                apiAccess = apiAccess)
            // Mapping the page stores its reported totalHits and passes on only the items.
            return searchForTours(params).map { resPage -> totalHits.value = resPage.totalHits; resPage.results }
        }
    }
}
