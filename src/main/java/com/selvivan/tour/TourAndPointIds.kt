/*
 * Pairs a tour id with a required, non-null point id.
 */
package com.selvivan.tour

data class TourAndPointIds(val tourId: TourId, val pointId: TourPointId) {
}
