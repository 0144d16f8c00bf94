/*
 * Models one aggregated cluster of tour points, built from a JSON object whose location,
 * contentTypes, numberOfPoints, containedTourIds and rect fields fill the matching properties,
 * with containedTourIds keys wrapped as TourId and values read as Int.
 */
package com.selvivan.map

import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.json.JsonField
import com.selvivan.tour.ContentType
import com.selvivan.tour.TourId

data class AggregatedTourPoints(
    val location: GeoPoint,
    val contentTypes: List<ContentType>,
    val numberOfPoints: Int,
    val containedTourIds: Map<TourId, Int>,
    val rect: GeoRect
) {
    constructor(agg: JsonField) : this(
        agg.field("location").let { GeoPoint(it) },
        agg.field("contentTypes").toList().map {
            ContentType.fromString(it.toString())
        },
        agg.field("numberOfPoints").asInt(),
        agg.field("containedTourIds").toMap().mapKeys {
            TourId(it.key)
        }.mapValues { it.value.asInt() },
        agg.field("rect").let { GeoRect.fromJson(it) }
    )

    /**
     * Ranks AUDIO above IMAGE above TEXT and returns the highest found, so [TEXT, IMAGE, AUDIO]
     * gives AUDIO, [IMAGE] gives IMAGE, and an empty list gives TEXT; other types are ignored.
     */
    fun bestContentType(): ContentType {
        var ret = ContentType.TEXT
        for (contentType in contentTypes) {
            if (contentType == ContentType.AUDIO) {
                ret = contentType
                break
            }
            if (contentType == ContentType.IMAGE && ret == ContentType.TEXT) ret = contentType
        }
        return ret
    }
}
