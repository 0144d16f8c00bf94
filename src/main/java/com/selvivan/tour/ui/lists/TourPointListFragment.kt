/*
 * Shows a paged list of tour points driven by the settings of the activity-scoped
 * TourListViewModel. When parameters are extracted, the fragment hands that model to
 * ListLoadingModel. From then on its settings act as the list's data dependency, and every page
 * request builds its ListLoadingParameters from the current settings. Item views and the
 * empty-list message are mapped from those same settings.
 */
package com.selvivan.tour.ui.lists

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.common.ui.BaseListLoadingViewModel
import com.selvivan.common.ui.BasePagedListFragment
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.FullTourPoint

class TourPointListFragment : BasePagedListFragment<FullTourPoint, TourPointListItemView>() {
    private val tourListModel: TourListViewModel by activityViewModels()
    override val model: ListLoadingModel by activityViewModels()

    override fun createItemView(): TourPointListItemView {
        // Each item view observes only the reference location taken from the shared settings.
        return TourPointListItemView(baseContext(), viewLifecycleOwner, tourListModel.settings.map { it.referenceLocation })
    }

    override fun setItemInView(view: TourPointListItemView, item: FullTourPoint, itemBefore: FullTourPoint?, itemAfter: FullTourPoint?) {
        view.setTourPoints(item, itemBefore, itemAfter)
    }

    override fun extractParameters(bundle: Bundle?) {
        // loadPage reads this value with !!, so a page load before this assignment throws.
        model.tourListModel.value = tourListModel
    }

    override fun emptyMessageText(): LiveData<String> {
        return tourListModel.settings.map { msg(it.listType.emptyMessageTextId) }
    }

    class ListLoadingModel(app: Application) : BaseListLoadingViewModel<FullTourPoint>(app) {
        override val pageSize: Int = PAGE_SIZE

        val tourListModel = MutableLiveData<TourListViewModel>()

        /**
         * switchMap follows the settings of whichever TourListViewModel is set, so replacing the
         * model or changing its settings both emit here.
         */
        override val listDataDependencies: LiveData<*> = tourListModel.switchMap { it.settings }

        override suspend fun loadPage(from: Int): ApiCallResult<List<FullTourPoint>> {
            // Settings are read when each page is requested, so every page uses the latest radius,
            // sort order and query.
            val currentTourSettings = tourListModel.value!!.current

            // List types without a loader yield an empty result
            return (currentTourSettings.listType.loadTourPoints
                ?: return ApiCallSuccess(listOf()))(
                ListLoadingParameters(
                    from = from,
                    limit = pageSize,
                    center = currentTourSettings.referenceLocation?.center,
                    radius = currentTourSettings.radius,
                    sortOrder = currentTourSettings.sortOrder,
                    query = currentTourSettings.query,
                    apiAccess = apiAccess
                )
            )
        }
    }
}
