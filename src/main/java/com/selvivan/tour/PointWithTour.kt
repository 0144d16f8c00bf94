/*
 * Pairs one tour point with its whole tour so callers can step forward or back through the tour's
 * points, optionally only to points with audio, counting from that point's position.
 */
package com.selvivan.tour

import android.content.Context
import com.selvivan.geodata.LocationUtil

data class PointWithTour(val point: FullTourPoint, val tourWithPoints: TourWithPoints) {
    val id = point.id
    val tourId = point.tourId
    val points: List<FullTourPoint> = tourWithPoints.points
    val positionInTour = point.positionInTour
    val tour = tourWithPoints.tour

    fun point(id: TourPointId): FullTourPoint? = tourWithPoints.point(id)

    fun withPointInSameTour(point: FullTourPoint): PointWithTour = copy(point = point)

    fun nextPointWithAudio(): FullTourPoint? = points.drop(positionInTour + 1).firstOrNull { it.hasAudio() }

    fun findNextOrNearestUnfinishedStationWithAudio(context: Context): FullTourPoint? =
            tourWithPoints.findNearestUnfinishedStationWithAudio(context, LocationUtil.lastKnownLocation, point)

    fun nextPoint(): FullTourPoint? = points.drop(positionInTour + 1).firstOrNull()

    /**
     * Treats positionInTour as the index in points, with earlier points returned nearest first:
     * with 5 points at position 2, reversing and dropping 3 leaves index 1, then 0.
     */
    fun previousPoint(): FullTourPoint? = points.reversed().drop(points.size - positionInTour).firstOrNull()

    fun previousPointWithAudio(): FullTourPoint? = points.reversed().drop(points.size - positionInTour).firstOrNull { it.hasAudio() }

    companion object {
        fun create(point: FullTourPoint?, tourWithPoints: TourWithPoints): PointWithTour? = point?.let { PointWithTour(it, tourWithPoints) }
    }
}
