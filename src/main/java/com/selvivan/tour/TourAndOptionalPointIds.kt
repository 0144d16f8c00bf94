/*
 * Pairs a tour id with a point id that may be absent.
 */
package com.selvivan.tour

data class TourAndOptionalPointIds(val tourId: TourId, val pointId: TourPointId?) {
}
