/*
 * Records a tour purchase that is still pending, with its creation time, stored as JSON. It flags
 * the purchase as too old once it has waited more than a day.
 */
package com.selvivan.purchase

import com.selvivan.common.DateUtil
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.tour.TourId

import hirondelle.date4j.DateTime

data class PendingPurchase(val tourId: TourId, val created: DateTime) : JsonSerializable {
    constructor(json: JsonField) : this(TourId(json.string(TOUR_ID)), json.field(CREATED).asDateTime())

    override fun toJson(): JsonBuilder = JsonBuilder().f(TOUR_ID, tourId).f(CREATED, created)

    /**
     * A purchase created at noon turns too old just after noon the next day.
     */
    fun isTooOld(): Boolean = created.plusDays(1).lt(DateUtil.now())

    companion object {
        const val CREATED = "created"
        const val TOUR_ID = "tourId"
    }

}
