package com.selvivan.tour

import kotlin.comparisons.compareValues

/**
 * Orders tour points by position in tour; the type parameter is never used.
 */
class PersistentTourDataToTourWithPointsSortedBy<T>() : Comparator<FullTourPoint> {
	override fun compare(a: FullTourPoint, b: FullTourPoint) = compareValues(a.positionInTour, b.positionInTour)
}
