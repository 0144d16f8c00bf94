/*
 * The contract TourSmallInfo observes and calls to show and navigate a tour.
 */
package com.selvivan.tour.ui

import androidx.lifecycle.LiveData
import com.selvivan.tour.Tour

interface TourSmallInfoViewModel {
    val tour: LiveData<Tour?>
    val positionInTour: LiveData<Int?>
    fun closeCurrentTour()
    fun selectNextStationInTour()
    fun selectPreviousStationInTour()
}
