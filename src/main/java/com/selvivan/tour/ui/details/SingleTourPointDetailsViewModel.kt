/*
 * Derives the displayed tour point and its images by chaining LiveData. Nothing emits until both
 * tourModel and positionInTour are set. Each switchMap re-subscribes downstream whenever its
 * source changes, and the comments overview follows the current point.
 */
package com.selvivan.tour.ui.details

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.comment.ui.CommentsOverviewViewModel
import com.selvivan.common.ui.BaseViewModel
import com.selvivan.tour.Extra
import com.selvivan.tour.PointWithTour

class SingleTourPointDetailsViewModel(app: Application) : BaseViewModel(app) {
    val tourModel = MutableLiveData<TourPointDetailsViewModel>()
    val positionInTour = MutableLiveData<Int>()

    val pointWithTour = tourModel.switchMap { model ->
        model.tourWithPoints.switchMap { tourWithPoints ->
            positionInTour.map { pos ->
                // Out-of-range positions fall back to the first point
                val point =
                    if (tourWithPoints.points.size <= pos) tourWithPoints.points.first()
                    else tourWithPoints.points[pos]

                PointWithTour(point, tourWithPoints)
            }
        }
    }

    /**
     * Index 0 is the point's own photo, because imageData places it first.
     */
    val currentBigImagePosition = MutableLiveData<Int>(0)

    val imageData = pointWithTour.switchMap { pt ->
        currentBigImagePosition.map { pos ->
            val images = listOf(pt.point.photoAsExtra()) + pt.point.extras.withImages
            // Example: with 3 images, pos 3 falls back to the first image.
            val current = if (pos >= images.size) images.first() else images[pos]

            // A single image yields an empty list, so only the big image is offered.
            TourPointImageData(current, if (images.size == 1) emptyList() else images)
        }
    }

    val commentsOverviewModel = CommentsOverviewViewModel(apiAccess, pointWithTour.map { it.point })

    data class TourPointImageData(val bigImage: Extra, val allImages: List<Extra>)
}
