/*
 * Loads a tour and posts a new comment to either the tour or one of its points. The screen fills
 * tour through loadTour and sets tourPointId directly. Container combines the two. saveComment
 * sends the text to whichever container is current, then publishes the created comment and the
 * changed container.
 */
package com.selvivan.comment.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.selvivan.comment.Comment
import com.selvivan.comment.Comments
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.ui.BaseViewModel
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.loadingWhile
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import kotlinx.coroutines.launch

class CreateCommentViewModel(app: Application) : BaseViewModel(app) {
    val loading = MutableLiveData<LoadingInfo>()
    val creatingComment = MutableLiveData<LoadingInfo>()
    val createdComment = MutableLiveData<Comment>()

    val termsAccepted = MutableLiveData(false)

    /**
     * Must be set, even to null for the tour itself, before container produces any value.
     */
    val tourPointId = MutableLiveData<TourPointId>()
    val tour = MutableLiveData<TourWithPoints>()

    // Comments go to the selected point, or to the tour itself when no point is selected
    val container: LiveData<CommentsContainer> = tourPointId.switchMap { pointId ->
        tour.map { tourWithPoints ->
            if (pointId == null) tourWithPoints.tour else tourWithPoints.point(pointId)!!
        }
    }

    fun loadTour(id: TourId) {
        viewModelScope.launch {
            loadingWhile(loading, {
                TourWithPoints.getFromCacheOrApi(apiAccess, id, null)
            }) { tour.value = it }
        }
    }

    fun saveComment(text: String, position: Int?, username: String?) {
        viewModelScope.launch {
            // Nothing is sent while container has no value, and it only follows its sources while
            // observed.
            container.value?.let { container ->
                loadingWhile(creatingComment, {
                    Comments.createComment(apiAccess, container, text, position, username)
                }) {
                    createdComment.value = it.first
                    // Published on the shared lastChangedContainer so observers outside this view
                    // model learn which container changed.
                    CommentsContainer.lastChangedContainer.postValue(it.second)
                }
            }
        }
    }
}
