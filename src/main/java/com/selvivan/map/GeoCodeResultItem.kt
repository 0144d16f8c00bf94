/*
 * One geocoding hit read from JSON: a center point, a bounding rectangle, and short and full
 * names, each taken from the same-named field.
 */
package com.selvivan.map

import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.json.JsonField

public data class GeoCodeResultItem(
    val center: GeoPoint,
    val bounds: GeoRect,
    val shortName: String,
    val fullName: String
) {
    constructor(json: JsonField) : this(
        GeoPoint(json.field("center")),
        GeoRect.fromJson(json.field("bounds")),
        json.string("shortName"),
        json.string("fullName")
    )
}
