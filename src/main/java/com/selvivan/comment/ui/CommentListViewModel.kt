/*
 * Loads comments page by page for the current comments container, which is the selected tour point
 * or the tour itself. loadTour fills tour, and commentsContainer emits only after both tour and
 * tourPointId hold values, because the map on tourPointId sits inside the switchMap on tour. Pages
 * are requested from the id of that container.
 */
package com.selvivan.comment.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.selvivan.comment.Comment
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.ui.BaseListLoadingViewModel
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.loadingWhile
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import kotlinx.coroutines.launch

class CommentListViewModel(app: Application) :
    BaseListLoadingViewModel<Comment>(app) {

    val tourPointId = MutableLiveData<TourPointId>()
    val tour = MutableLiveData<TourWithPoints>()

    val tourLoading = MutableLiveData(LoadingInfo.notLoading)

    // Comments belong to the selected point, or to the tour itself if no point matches.
    val commentsContainer: LiveData<CommentsContainer> =
        Transformations.switchMap(tour) { tourWithPoints ->
            Transformations.map(tourPointId) { id ->
                tourWithPoints.point(id) ?: tourWithPoints.tour
            }
        }

    override val pageSize = 20

    override val listDataDependencies = commentsContainer

    /**
     * Throws if called before commentsContainer has a value. The request starts at offset from for
     * pageSize items, so from = 40 asks for the third page of 20. The map keeps only the comments
     * list of the response.
     */
    override suspend fun loadPage(from: Int) =
        apiAccess
            .getComments(
                commentsContainer.value!!.id,
                from,
                pageSize
            )
            .map { it.comments }

    /**
     * Progress is reported through tourLoading. The loaded tour is written to tour, which lets
     * commentsContainer recompute against the current tourPointId.
     */
    fun loadTour(id: TourId) {
        viewModelScope.launch {
            loadingWhile(tourLoading, {
                TourWithPoints.getFromCacheOrApi(apiAccess, id, null)
            }) {
                tour.value = it
            }
        }
    }

}
