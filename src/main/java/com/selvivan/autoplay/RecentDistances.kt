/*
 * Tracks distance samples to one station at a time and judges from them whether the user has
 * turned back. A sample for a different station discards the old history and starts over, so turn
 * detection needs ten samples spanning ten seconds.
 */
package com.selvivan.autoplay

import com.selvivan.tour.TourPointId

class RecentDistances {

    @Volatile
    var distances: DistancesToStation? = null

    fun distancesForStation(station: TourPointId): List<DistanceAtTime> {
        // Reads the volatile field once, so the check and the return use the same snapshot.
        val distances = distances
        return if (distances != null && distances.station == station)
            distances.distances
        else emptyList()
    }

    fun addNewDistance(station: TourPointId, distanceInMeters: Double, currentTime: Long) {
        distances = distances?.let {
            if (it.station == station) {
                it.withNewDistance(distanceInMeters, currentTime)
            } else null
        } ?: DistancesToStation(
            station,
            listOf(DistanceAtTime(distanceInMeters, currentTime))
        )
    }

    fun isTurnDetectedForStation(station: TourPointId, currentTime: Long): Boolean {
        return distances?.takeIf { it.station == station }?.distances
            ?.takeIf { it.size >= MIN_DISTANCES }
            ?.let { distances ->
                val maxDistance = distances.maxByOrNull { it.distanceInMeters }!!.distanceInMeters
                val lastDistance = distances.last().distanceInMeters
                // Example: a maximum of 400 m and a last sample of 240 m gives 160 > 150, and each
                // of the last five samples must be under 325 m.
                return distances.first().timeInMillis + MIN_TIME_MILLIS <= currentTime &&
                        maxDistance - lastDistance > MIN_METERS && distances.takeLast(5)
                    .all { maxDistance - it.distanceInMeters > MIN_METERS / 2 }
            } ?: false
    }

    companion object {

        private const val MIN_DISTANCES = 10

        var MIN_METERS = 150

        private const val MIN_TIME_MILLIS = 10_000
    }
}
