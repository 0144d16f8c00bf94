/*
 * GeoPoint holds a latitude/longitude pair and converts it to and from Mapbox points, Android
 * locations, bundles, JSON fields, "lat, lng" strings and API request parameters. Distances are
 * computed in meters by simplelatlng's LatLngTool, with exact and rounded variants. Bundles and
 * JSON share the LATITUDE and LONGITUDE keys, so saveToBundle pairs with fromBundle and toJson
 * with the JsonField constructor.
 */
package com.selvivan.geodata

import android.location.Location
import android.os.Bundle
import com.selvivan.common.Logging
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.javadocmd.simplelatlng.LatLng
import com.javadocmd.simplelatlng.LatLngTool
import com.javadocmd.simplelatlng.util.LengthUnit
import com.mapbox.geojson.Point
import java.io.Serializable
import kotlin.math.roundToLong

data class GeoPoint(val lat: Double, val lng: Double) :
    Serializable,
    JsonSerializable,
    Logging {
    /**
     * Point.fromLngLat takes longitude first, the reverse of this class's field order.
     */
    fun toPoint(): Point = Point.fromLngLat(lng, lat)

    constructor(point: Point) :
            this(point.latitude(), point.longitude())

    constructor(location: Location) :
            this(location.latitude, location.longitude)

    constructor(json: JsonField) :
            this(json.field(LATITUDE).asDouble(), json.field(LONGITUDE).asDouble())

    /**
     * Only a point at exactly 0.0, 0.0 counts as empty; coordinates merely close to zero do not.
     */
    fun isEmpty() = lat == 0.0 && lng == 0.0

    fun distanceInMetersTo(other: GeoPoint): Long =
        exactDistanceInMetersTo(other).roundToLong()

    fun exactDistanceInMetersTo(other: GeoPoint): Double =
        LatLngTool.distance(LatLng(lat, lng), LatLng(other.lat, other.lng), LengthUnit.METER)

    fun rectAround(metersEachSide: Int): GeoRect {
        // The seed rectangle spans this margin on both axes around the point, so it is centered
        // here before being resized to metersEachSide.
        val MIN_WIDTH_DEGREES = 20 * GeoRect.widthInDegreesPerPixel(18)
        return GeoRect(
            GeoPoint(lat - MIN_WIDTH_DEGREES, lng - MIN_WIDTH_DEGREES),
            GeoPoint(lat + MIN_WIDTH_DEGREES, lng + MIN_WIDTH_DEGREES)
        ).setSizeToMetersInAllDirectionsFromCenter(metersEachSide.toDouble())
    }

    fun saveToBundle(bundle: Bundle) {
        bundle.putDouble(LATITUDE, lat)
        bundle.putDouble(LONGITUDE, lng)
    }

    fun asApiRequestParameters(): Map<String, String> =
        mapOf("lat" to lat.toString(), "lng" to lng.toString())

    override fun toJson(): JsonBuilder = JsonBuilder()
        .f(LATITUDE, lat)
        .f(LONGITUDE, lng)

    companion object {
        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"

        // For example, "51.5, -0.12" gives GeoPoint(51.5, -0.12); input without the ", "
        // separator, such as "51.5", throws on it[1], and any parts after the second are ignored.
        fun fromString(pointAsString: String): GeoPoint =
            pointAsString.split(", ")
                .let { GeoPoint(it.first().toDouble(), it[1].toDouble()) }

        // Returns null unless both keys are present, so a bundle never written by saveToBundle
        // does not yield a 0,0 point.
        fun fromBundle(bundle: Bundle): GeoPoint? =
            if (bundle.containsKey(LATITUDE) && bundle.containsKey(LONGITUDE))
                GeoPoint(
                    bundle.getDouble(LATITUDE), bundle.getDouble(LONGITUDE)) else
                null
    }
}
