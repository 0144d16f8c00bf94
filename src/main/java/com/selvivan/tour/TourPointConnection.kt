package com.selvivan.tour

import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable

/**
 * A connection between TourPoints of a [Tour].
 */
data class TourPointConnection(

    /** A list of points ordered by the distance that describes the connection between two tour points. */
    val wayPoints: List<WayPoint>,

    /**
     * Plain string provided by a routing provider describing the
     * copyright of the data that was used to calculate the connection between the two tour points.
     */
    val routeCopyrights: String?,

    /** Length between two connected tour point in meters. */
    val lengthInMeters: Long): JsonSerializable {

    constructor(json: JsonField): this(
        json.field(WAYPOINTS).toList().map { WayPoint(it) },
        json.optField(ROUTE_COPYRIGHTS)?.toString(),
        json.field(LENGTH_IN_METERS).asLong())

    override fun toJson(): JsonBuilder {
        return JsonBuilder()
            .f(WAYPOINTS, wayPoints)
            .f(ROUTE_COPYRIGHTS, routeCopyrights)
            .f(LENGTH_IN_METERS, lengthInMeters)
    }

    /**
     * These keys are used both for reading and for writing, so JSON written by toJson can be read
     * back by the constructor.
     */
    companion object {

        val WAYPOINTS = "waypoints"
        val ROUTE_COPYRIGHTS = "routeCopyrights"
        val LENGTH_IN_METERS = "lengthInMeters"
    }
}
