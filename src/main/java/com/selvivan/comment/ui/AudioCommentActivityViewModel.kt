/*
 * Finds the tour point and audio comment an audio-comment screen shows, from a loaded tour and two
 * ids set from outside. tourPoint and comment are recomputed whenever the tour or an id changes.
 * They get no value until the tour and the matching id have been set. loadTour fetches the tour
 * and reports progress through loadingInfo.
 */
package com.selvivan.comment.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.selvivan.comment.Comment
import com.selvivan.comment.CommentId
import com.selvivan.common.ui.BaseViewModel
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.loadingWhile
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioCommentActivityViewModel(app: Application) : BaseViewModel(app) {

    val loadingInfo = MutableLiveData(LoadingInfo.notLoading)
    val tour = MutableLiveData<TourWithPoints>()
    val tourPointId = MutableLiveData<TourPointId>()
    val commentId = MutableLiveData<CommentId>()

    /**
     * Re-subscribes to tourPointId for each new tour, so the same id is looked up again in that
     * tour; point(id) may give null.
     */
    val tourPoint: LiveData<FullTourPoint?> = tour.switchMap { tourWithPoints ->
        tourPointId.map { id ->
            tourWithPoints.point(id)
        }
    }
    /**
     * Gives null when the point is null or no audio comment has the id.
     */
    val comment: LiveData<Comment?> = tourPoint.switchMap { point ->
        commentId.map { id ->
            point?.audioComments?.find { it.id == id }
        }
    }

    fun loadTour(tourId: TourId) {
        // Runs on Main because tour.value is assigned directly, which LiveData allows only on the
        // main thread.
        viewModelScope.launch(Dispatchers.Main) {
            loadingWhile(
                loadingInfo,
                { TourWithPoints.getFromCacheOrApi(apiAccess, tourId, null) }
            ) {
                tour.value = it
            }
        }
    }
}
