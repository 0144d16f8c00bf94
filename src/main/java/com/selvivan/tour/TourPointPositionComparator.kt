package com.selvivan.tour

import kotlin.comparisons.compareValues

/**
 * Orders tour points by position in tour.
 */
object TourPointPositionComparator : Comparator<FullTourPoint> {
	/**
	 * Ascending by positionInTour; equal positions compare as 0, so a stable sort keeps their
	 * order.
	 */
	override fun compare(a: FullTourPoint, b: FullTourPoint) = compareValues(a.positionInTour, b.positionInTour)
}
