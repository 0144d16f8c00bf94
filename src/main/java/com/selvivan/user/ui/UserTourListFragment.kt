/*
 * Shows a paged list of tours for the user whose details the surrounding activity displays. Both
 * view models are activity-scoped. The fragment hands the activity's UserDetailsViewModel to the
 * list model, whose reload dependencies and page requests both read the user id from it. A swipe
 * refresh reloads the list and the user details together.
 */
package com.selvivan.user.ui

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.R
import com.selvivan.common.ui.BaseListLoadingViewModel
import com.selvivan.tour.Tour
import com.selvivan.tour.ui.lists.TourImageListFragment

class UserTourListFragment : TourImageListFragment<UserTourListFragment.UserTourListViewModel>() {

    private val activityModel: UserDetailsViewModel by activityViewModels()
    override val model: UserTourListViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must happen before the reload below, because loadPage reads the user id through
        // this value.
        model.userDetailsModel.value = activityModel
        binding.swipeRefresh.setOnRefreshListener {
            model.reload()
            activityModel.reload()
        }
        // The activity-scoped model outlives a recreated fragment, so only a fresh start triggers
        // the first load here.
        if (savedInstanceState == null) {
            model.reload()
        }
    }

    override val generalErrorMessage = R.string.userdetails_tours_could_not_be_loaded

    class UserTourListViewModel(app: Application) :
        BaseListLoadingViewModel<Tour>(app) {
        // Emits a new (paid tours, user id) pair whenever either the paid tours or the shown user change
        override val listDataDependencies = preferences.paidToursLiveData.switchMap { paidTours ->
            userDetailsModel.switchMap { userDetails ->
                userDetails.user.map { user ->
                    paidTours to user.id
                }
            }
        }
        override val pageSize: Int = 30
        /**
         * The user id is read when each page is requested, through the details model the fragment
         * set.
         */
        override suspend fun loadPage(from: Int) = apiAccess.loadMostPopularTours(from, pageSize, userDetailsModel.value?.user?.value?.id)

        var userDetailsModel = MutableLiveData<UserDetailsViewModel>()
    }
}
