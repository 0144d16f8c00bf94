/*
 * Holds the selected tour id and point id, the loaded tour and its map points as one immutable
 * value. The derived views of the selected point are computed lazily from currentTour and
 * currentTourPointId, at most once per instance.
 */
package com.selvivan.map

import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithOptionalPoint
import com.selvivan.tour.TourWithPoints

data class TourStateOnMap(
    val currentTourId: TourId? = null,
    val currentTourPointId: TourPointId? = null,

    val currentTour: TourWithPoints? = null,
    val tourPointsForMap: TourPointsForMap? = null
) {
    companion object {
        val empty = TourStateOnMap()
    }

    val pointWithTour: PointWithTour? by lazy {
        currentTour?.let { tour ->
            currentTourPoint?.let { point ->
                PointWithTour(point, tour)
            }
        }
    }

    val tourWithPoint: TourWithOptionalPoint? by lazy {
        currentTour?.let { tour ->
            TourWithOptionalPoint(tour, currentTourPoint)
        }
    }

    /**
     * Null when no tour is loaded, otherwise the result of point() for the id. The two views above
     * read this, so they inherit its nulls.
     */
    val currentTourPoint: FullTourPoint? by lazy {
        currentTour?.point(currentTourPointId)
    }
}
