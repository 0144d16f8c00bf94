/*
 * Declares per-tour storage of finished points and a linear-mode-left flag that the service
 * consults when choosing the next station.
 */
package com.selvivan.autoplay

import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId

interface AutoPlayState {
    fun getFinishedPointsOfTour(tourId: TourId): List<TourPointId>
    fun addFinishedPoint(tourId: TourId, point: TourPointId)
    fun clearForTour(tourId: TourId)


    fun linearModeLeft(tourId: TourId): Boolean
    fun setLinearModeLeft(tourId: TourId)
}
