package com.selvivan.autoplay

import com.selvivan.geodata.GeoPoint
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints

object AutoPlayUtil {

    /**
     * Finds the station with audio that is not heard before and nearest to the edge of its auto-play radius.
     *
     * or:
     * - the next not heard station, if the tour indicates a chain (linear mode). One station may be skipped
     *   if the tour allows it and the second candidate is not nearer to the last heard station than the first.
     */
    fun findNearestUnfinishedStation(
        location: GeoPoint,
        tourWithPoints: TourWithPoints,
        state: AutoPlayState,
        recentDistances: RecentDistances,
        currentTime: Long = System.currentTimeMillis(),
    ): FullTourPoint? {
        val finishedIds = state.getFinishedPointsOfTour(tourWithPoints.id).toSet()
        val linearModeActive = isLinearModeActive(
            location,
            tourWithPoints,
            finishedIds,
            state,
            recentDistances,
            currentTime
        )

        if (linearModeActive) {
            // The finished station furthest along the tour sets the position from which the next
            // candidates are taken; finished stations before it are ignored.
            val finishedPoint = tourWithPoints.points
                .filter { it.id in finishedIds }
                .maxByOrNull { it.positionInTour }
            // With nothing finished, -1 lets position 0 and up qualify.
            val latestPosition = finishedPoint?.positionInTour ?: -1
            val candidates = tourWithPoints.points
                .filter { it.hasAudio() && it.positionInTour > latestPosition }
                .sortedBy { it.positionInTour }
                .take(2)

            // Skipping is refused when the second candidate lies nearer to the last heard station
            // than the first, so the order of the chain is kept.
            return if (tourWithPoints.tour.autoPlayOptions.skipOneStationAllowed &&
                !secondStationNearerThanFirst(finishedPoint?.location, candidates)
            ) {
                // Picks whichever of the two candidates the listener is closest to triggering.
                candidates.minByOrNull { distanceToAutoPlayRadius(location, it) }
            } else {
                candidates.firstOrNull()
            }
        } else {
            val pointsWithAudio = tourWithPoints.points.filter { it.hasAudio() }
            val unfinishedPoints = pointsWithAudio.filter { it.id !in finishedIds }
            // Returns null when every station with audio has been heard.
            return unfinishedPoints.minByOrNull { distanceToAutoPlayRadius(location, it) }
        }
    }

    private fun secondStationNearerThanFirst(position: GeoPoint?, stations: List<FullTourPoint>) =
        position != null && stations.size >= 2 && stations[1].location.exactDistanceInMetersTo(
            position
        ) < stations.first().location.exactDistanceInMetersTo(position)

    /**
     * Negative once inside the radius, e.g. 80 m away with a 100 m radius gives -20, so
     * minByOrNull favours points already entered.
     */
    fun distanceToAutoPlayRadius(location: GeoPoint, point: FullTourPoint) =
        location.exactDistanceInMetersTo(point.location) - point.distanceForAutoPlayOrDefault

    // Linear mode is left once a turn back towards the third-latest heard station is detected.
    fun isLinearModeActive(
        location: GeoPoint,
        tour: TourWithPoints,
        finishedIds: Set<TourPointId>,
        state: AutoPlayState,
        distances: RecentDistances,
        currentTime: Long
    ) =
        tour.tour.pointsConnected && !state.linearModeLeft(tour.id) && (
                !tour.tour.autoPlayOptions.leaveLinearModeOnReturn || finishedIds.size <= 2 ||
                        tour.points.filter { it.id in finishedIds }.sortedBy { -1 * it.positionInTour }
                            .drop(2).firstOrNull()?.also {
                                // Only the third-latest heard station is tracked; a walk back
                                // towards it counts as a turn.
                                distances.addNewDistance(
                                    it.id,
                                    location.exactDistanceInMetersTo(it.location),
                                    currentTime
                                )
                            }?.let {
                                if (distances.isTurnDetectedForStation(it.id, currentTime)) {
                                    // Leaving is stored in the state, so linear mode stays off for
                                    // this tour.
                                    state.setLinearModeLeft(tour.id)
                                    false
                                } else true
                            } ?: true)
}
