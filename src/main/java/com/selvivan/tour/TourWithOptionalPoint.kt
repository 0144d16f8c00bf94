/*
 * Pairs a tour and its points with an optional point, whose id is null when absent.
 */
package com.selvivan.tour

data class TourWithOptionalPoint(val tourWithPoints: TourWithPoints, val point: FullTourPoint?) {
    val tourId = tourWithPoints.id
    val tourPointId = point?.id
    val tour = tourWithPoints.tour
    val points = tourWithPoints.points
}
