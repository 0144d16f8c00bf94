/*
 * Holds a way point's id, location and manual-creation flag, and converts it to and from JSON.
 */
package com.selvivan.tour

import com.selvivan.geodata.GeoPoint
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable

data class WayPoint(val id: Long, val location: GeoPoint, val createdManually: Boolean) : JsonSerializable {

    constructor(json: JsonField) : this(json.field(ID).asLong(), GeoPoint(json.field(LOCATION)), json.field(CREATED_MANUALLY).asBoolean())

    override fun toJson() = JsonBuilder().f(ID, id).f(LOCATION, location).f(CREATED_MANUALLY, createdManually)

    companion object {
        // The JSON constructor and toJson both use these keys, so renaming one changes both
        // reading and writing.
        val ID = "id"
        val LOCATION = "location"
        val CREATED_MANUALLY = "manual"
    }
}
