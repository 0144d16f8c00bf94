/*
 * Keeps distance samples for one station, and adding a sample returns a new copy with samples
 * older than three minutes dropped.
 */
package com.selvivan.autoplay

import com.selvivan.tour.TourPointId

data class DistancesToStation(val station: TourPointId, val distances: List<DistanceAtTime>) {

    fun withNewDistance(distanceInMeters: Double, currentTime: Long): DistancesToStation {
        val lastRecordedDistance = distances.lastOrNull()
        // A sample arriving within 500 ms of the last recorded one is ignored, and this instance
        // is returned unchanged.
        return if (lastRecordedDistance == null || lastRecordedDistance.timeInMillis < currentTime - 500)
            copy(
                distances = (distances.filter {
                    it.timeInMillis >= currentTime - RECORD_DISTANCES_DURATION_MILLIS
                } + DistanceAtTime(distanceInMeters, currentTime))
            )
        else this
    }

    companion object {
        private const val RECORD_DISTANCES_DURATION_MILLIS = 180_000
    }
}
