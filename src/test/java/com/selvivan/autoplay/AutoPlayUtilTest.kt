/*
 * Checks how AutoPlayUtil picks the next station of the berlinMitte tour in two cases: when
 * skipping one station is allowed, and when the walker turns back towards an earlier station. Each
 * test loads the tour from the test server, swaps in the options under test and keeps heard
 * stations in a MemoryState. The second test passes the same RecentDistances and a rising clock to
 * every call, since a return only shows in the history of positions.
 */
package com.selvivan.autoplay

import com.selvivan.common.PreferencesStore
import com.selvivan.geodata.GeoPoint
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.TourAutoPlayOptions
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The skip and return rules of TourAutoPlayOptions as AutoPlayUtil applies them, on berlinMitte
 * from the replacement (stations 1..4 in a line from west to east) with the options changed.
 */
@RunWith(RobolectricTestRunner::class)
class AutoPlayUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val station1 = GeoPoint(52.5163, 13.3777)
    private val station3 = GeoPoint(52.5186, 13.399)

    /** The choice rules of AutoPlayUtil, with berlinMitte from the replacement and other options. */
    private fun berlinMitte(options: TourAutoPlayOptions): TourWithPoints {
        // A failed load is not an ApiCallSuccess, so the cast throws and fails the test; copy
        // changes only the auto play options and keeps the stations.
        val loaded = runBlocking { TourWithPoints.getFromApi(PreferencesStore.getInstance(app).apiAccess, TourId("berlinMitte"), null) }
        val tour = (loaded as ApiCallSuccess).value
        return tour.copy(tour = tour.tour.copy(autoPlayOptions = options))
    }

    /**
     * Holds heard stations newest first, because addFinishedPoint inserts at index 0; the tour id
     * is ignored everywhere.
     */
    private class MemoryState(finished: List<String>) : AutoPlayState {
        val finished = finished.map { TourPointId(it) }.toMutableList()
        var linearLeft = false
        override fun getFinishedPointsOfTour(tourId: TourId) = finished
        override fun addFinishedPoint(tourId: TourId, point: TourPointId) { finished.add(0, point) }
        override fun clearForTour(tourId: TourId) = finished.clear()
        override fun linearModeLeft(tourId: TourId) = linearLeft
        override fun setLinearModeLeft(tourId: TourId) { linearLeft = true }
    }

    @Test
    fun skipAllowedPlaysTheSecondNextStationWhenItIsReachedFirst() {
        val state = MemoryState(listOf("berlinMitte1"))
        // A fresh RecentDistances per call leaves only the position and the heard list to decide:
        // without skipping, station 2 comes first although the walker stands on station3.
        val noSkip = AutoPlayUtil.findNearestUnfinishedStation(station3, berlinMitte(TourAutoPlayOptions()), state, RecentDistances())
        val skip = AutoPlayUtil.findNearestUnfinishedStation(station3, berlinMitte(TourAutoPlayOptions(skipOneStationAllowed = true)), state, RecentDistances())
        assertEquals("berlinMitte2", noSkip!!.id.value)
        assertEquals("berlinMitte3", skip!!.id.value)
    }

    @Test
    fun returningTowardsAnEarlierStationLeavesLinearMode() {
        val tour = berlinMitte(TourAutoPlayOptions(leaveLinearModeOnReturn = true))
        // heard 1, 2 and 4: in linear mode nothing follows station 4
        val state = MemoryState(listOf("berlinMitte4", "berlinMitte2", "berlinMitte1"))
        val distances = RecentDistances()
        // Shifts station1 north by m metres, taking one degree of latitude as 111 195 m.
        val metresNorth = { m: Double -> GeoPoint(station1.lat + m / 111_195.0, station1.lng) }
        var time = 1_000_000L
        var choice: FullTourPoint? = null
        // away from station 1 (the third latest heard) up to 400 m, then back to 200 m
        for (m in listOf(100.0, 200.0, 300.0, 350.0, 400.0, 200.0, 200.0, 200.0, 200.0, 200.0)) {
            // Fixes are 1.2 s apart, and each one is passed as the time of its call.
            time += 1200
            choice = AutoPlayUtil.findNearestUnfinishedStation(metresNorth(m), tour, state, distances, time)
            if (m == 350.0) assertNull(choice)
        }
        // Staying at 200 m after the 400 m peak, nearer to station1 again, ends linear mode;
        // station 3, the only one not heard, is then chosen.
        assertTrue(state.linearLeft)
        assertEquals("berlinMitte3", choice!!.id.value)
        assertFalse(AutoPlayUtil.isLinearModeActive(metresNorth(200.0), tour, state.finished.toSet(), state, distances, time))
    }
}
