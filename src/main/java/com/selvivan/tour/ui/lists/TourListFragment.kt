/*
 * Shows a paged list of tours whose item views, header and empty message follow the settings of an
 * activity-scoped TourListViewModel. extractParameters hands that model to the activity-scoped
 * ListLoadingModel, which watches its settings together with the paid tours and loads each page
 * through the current list type's loadTours function. extractParameters must therefore run before
 * loadPage is called.
 */
package com.selvivan.tour.ui.lists

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.common.ui.BaseListLoadingViewModel
import com.selvivan.common.ui.BasePagedListFragment
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.Tour

class TourListFragment : BasePagedListFragment<Tour, TourListItemView>() {

    private val tourListModel: TourListViewModel by activityViewModels()

    override val model: ListLoadingModel by activityViewModels()

    override fun createItemView(): TourListItemView {
        return TourListItemView(activity(), viewLifecycleOwner, tourListModel.settings.map { it.referenceLocation })
    }

    override fun createHeaderView(): View {
        val headerView = NearToursHeaderView(baseContext(), tourListModel, viewLifecycleOwner)

        // The header container is hidden while there is no reference location;
        // distinctUntilChanged skips settings changes that keep the same location.
        tourListModel.settings.map { it.referenceLocation }.distinctUntilChanged().observe(viewLifecycleOwner, Observer {
            binding.headerContainer.visibility = when (it) {
                null -> View.GONE
                else -> View.VISIBLE
            }
        })
        return headerView
    }

    override fun setItemInView(view: TourListItemView, item: Tour, itemBefore: Tour?, itemAfter: Tour?) {
        view.setTour(item)
    }

    override fun extractParameters(bundle: Bundle?) {
        // Both view models are scoped to the activity, so the loader gets the same
        // TourListViewModel instance this fragment observes, and listDataDependencies switches
        // over to its settings.
        model.tourListModel.value = tourListModel
    }

    override fun emptyMessageText(): LiveData<String> {
        return tourListModel.settings.map {
            msg(it.listType.emptyMessageTextId)
        }
    }

    class ListLoadingModel(app: Application) : BaseListLoadingViewModel<Tour>(app) {
        override val pageSize = PAGE_SIZE
        val tourListModel = MutableLiveData<TourListViewModel>()

        // Emits whenever the list settings or the paid tours change
        override val listDataDependencies: LiveData<*> = tourListModel.switchMap { m ->
            m.settings.switchMap { settings ->
                preferences.paidToursLiveData.map {
                    Pair(settings, it)
                }
            }
        }

        override suspend fun loadPage(from: Int): ApiCallResult<List<Tour>> {
            // The !! throws if extractParameters has not yet set the model; current is read once
            // as a snapshot for this page.
            val m = tourListModel.value!!
            val settings = m.current

            val loadTours = settings.listType.loadTours
            // A list type with no loadTours function yields an empty successful page, not an
            // error.
            return when {
                loadTours != null -> {
                    // The center is null when no reference location is set.
                    loadTours(ListLoadingParameters(
                        from,
                        pageSize,
                        settings.referenceLocation?.center,
                        settings.radius,
                        settings.sortOrder,
                        settings.query,
                        apiAccess
                    ))
                }
                else -> ApiCallSuccess(listOf())
            }
        }
    }
}
