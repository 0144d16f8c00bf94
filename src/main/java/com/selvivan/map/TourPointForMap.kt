/*
 * Builds a map marker record for one tour point from a JSON object, reading ids, content type,
 * titles and a nested location field.
 */
package com.selvivan.map

import com.selvivan.geodata.GeoPoint
import com.selvivan.json.JsonField
import com.selvivan.tour.ContentType
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId

data class TourPointForMap(
    val id: TourPointId,
    val contentType: ContentType,
    val title: String,
    val tourTitle: String,
    val tourId: TourId,
    val location: GeoPoint
) {
    /**
     * Values are passed by position, so their order must match the primary constructor's
     * parameters.
     */
    constructor(point: JsonField) : this(
        TourPointId(point.string("id")),
        ContentType.fromString(point.string("contentType")),
        point.string("title"),
        point.string("tourTitle"),
        TourId(point.string("tourId")),
        GeoPoint(point.field("location"))
    )
}
