/*
 * Holds the set of paid tour ids and converts it to and from JSON, where the ids are a string list
 * under one key.
 */
package com.selvivan.purchase

import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.tour.TourId

data class PaidTours(val ids: Set<TourId>) : JsonSerializable {
    constructor(json: JsonField) : this(json.field(IDS).toList().map { TourId(it.toString()) }.toSet())

    override fun toJson(): JsonBuilder = JsonBuilder().stringList(IDS, ids.map { it.value })

    /**
     * A null id always counts as unpaid.
     */
    fun isPaid(tourId: TourId?): Boolean = tourId != null && ids.contains(tourId)

    companion object {
        private const val IDS = "ids"

        val empty = PaidTours(emptySet())
    }
}
