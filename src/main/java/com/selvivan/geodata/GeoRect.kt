/*
 * Represents a latitude/longitude rectangle by its lower-left and upper-right corners, and derives
 * the other two corners when it is built. It converts between string pairs, map bounds, polygons,
 * JSON, Bundles and request parameter maps. Its geometry helpers compute containment, diagonal
 * points, sizes in meters, area and borders. zoomNeededForFullDisplay steps through zoom levels
 * using the companion's degrees-per-pixel formulas and reallySmaller. Construction does not check
 * that the corners are in order; isInvalid reports empty, flat or reversed rectangles.
 */
package com.selvivan.geodata

import android.os.Bundle
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.json.JsonUtil
import com.mapbox.geojson.Polygon
import com.mapbox.maps.CoordinateBounds
import kotlin.math.abs
import kotlin.math.pow

data class GeoRect(val lowerLeft : GeoPoint, val upperRight : GeoPoint) : JsonSerializable {

    /**
     * Upper-left combines the top latitude with the left longitude; lower-right mirrors this.
     */
    val upperLeft  = GeoPoint(upperRight.lat, lowerLeft.lng)
    val lowerRight = GeoPoint(lowerLeft.lat, upperRight.lng)

    constructor(lowerLeftAsString : String, upperRightAsString : String) : this(
        GeoPoint.fromString(lowerLeftAsString),
        GeoPoint.fromString(upperRightAsString)
    )

    constructor(bounds: CoordinateBounds) : this(
        GeoPoint(bounds.southwest),
        GeoPoint(bounds.northeast)
    )

    fun asApiRequestParameters(): Map<String, String> = mapOf(
        "lowerLeft.lat"     to lowerLeft.lat.toString(),
        "lowerLeft.lng"     to lowerLeft.lng.toString(),
        "upperRight.lat"    to upperRight.lat.toString(),
        "upperRight.lng"    to upperRight.lng.toString(),
    )

    /**
     * Inclusive on every edge, so a rectangle contains itself.
     */
    fun contains(rect: GeoRect): Boolean {
        return rect.lowerLeft.lat >= lowerLeft.lat &&
            rect.lowerLeft.lng >= lowerLeft.lng &&
            rect.upperRight.lat <= upperRight.lat &&
            rect.upperRight.lng <= upperRight.lng
    }

    fun center(): GeoPoint {
        return positionOnDiagonal(0.5)
    }

    /**
     * Fraction 0 gives lowerLeft and 1 gives upperRight for ordered corners; with latitudes 10 to
     * 20, fraction 0.25 gives latitude 12.5.
     */
    fun positionOnDiagonal(fraction: Double): GeoPoint {
        return GeoPoint(
            lowerLeft.lat + abs(upperRight.lat - lowerLeft.lat) * fraction,
            lowerLeft.lng + abs(upperRight.lng - lowerLeft.lng) * fraction
        )
    }

    fun toCoordinateBounds() : CoordinateBounds {
        return CoordinateBounds(lowerLeft.toPoint(), upperRight.toPoint())
    }

    /**
     * The ring repeats lowerLeft to close it, as GeoJSON polygons require.
     */
    fun toPolygon() : Polygon {
        return Polygon.fromLngLats(listOf(listOf(
            lowerLeft.toPoint(),
            lowerRight.toPoint(),
            upperRight.toPoint(),
            upperLeft.toPoint(),
            lowerLeft.toPoint(),
        )))
    }

    /**
     * Tries zoom 18 downward and takes the first level where both spans fit with 20% spare.
     * Example: for a 1-degree width on 1080 pixels, level 10 allows 0.703125/512*1080 ≈ 1.48
     * degrees, which passes, while level 11 allows only ≈ 0.74, which fails.
     */
    fun zoomNeededForFullDisplay(screenWidthInPixels: Int, screenHeightInPixels: Int): Int {

        val lngDegrees = abs(upperRight.lng - lowerLeft.lng)
        val latDegrees = abs(upperRight.lat - lowerLeft.lat)

        for (zoom in 18 downTo 4) {

            val degreesPerPixel = widthInDegreesPerPixel(zoom)
            // Vertical capacity is evaluated at the latitude of the upper edge.
            val heightDegreesPerPixel = heightInDegreesPerPixel(zoom, abs(upperRight.lat))
            val widthCapacity = degreesPerPixel * screenWidthInPixels
            val heightCapacity = heightDegreesPerPixel * screenHeightInPixels

            if (reallySmaller(lngDegrees, widthCapacity) && reallySmaller(latDegrees, heightCapacity)) {
                // Two levels are subtracted from the fitting level, so results run from 2 to 16.
                return zoom - 2
            }
        }

        // Reached when even level 4 cannot fit the rectangle.
        return 4
    }

    fun isEmpty(): Boolean {
        return lowerLeft.isEmpty() && upperRight.isEmpty()
    }

    fun isInvalid(): Boolean {
        // Zero width or zero height also counts as invalid.
        return isEmpty() || lowerLeft.lat >= upperRight.lat || lowerLeft.lng >= upperRight.lng
    }

    fun extendInAllDirections(latDegrees: Double, lngDegrees: Double) : GeoRect {
        return GeoRect(
            GeoPoint(lowerLeft.lat - latDegrees, lowerLeft.lng - lngDegrees),
            GeoPoint(upperRight.lat + latDegrees, upperRight.lng + lngDegrees)
        )
    }

    /**
     * Converts meters to degrees with this rectangle's own degrees-per-meter ratios and centers
     * the result, so each side becomes 2 × meters long.
     */
    fun setSizeToMetersInAllDirectionsFromCenter(meters: Double) : GeoRect {
        val degreesPerMeterLng = widthInDegrees()/exactWidthInMeters()
        val degreesPerMeterLat = heightInDegrees()/exactHeightInMeters()
        val lngDiff = degreesPerMeterLng * meters
        val latDiff = degreesPerMeterLat * meters
        val center = center()

        return GeoRect(
            GeoPoint(center.lat - latDiff, center.lng - lngDiff),
            GeoPoint(center.lat + latDiff, center.lng + lngDiff)
        )
    }

    fun widthInDegrees() = abs(upperRight.lng - lowerLeft.lng)

    fun heightInDegrees() = abs(upperRight.lat - lowerLeft.lat)

    /**
     * Width is measured along the bottom edge and height along the left edge.
     */
    fun exactWidthInMeters() = lowerLeft.exactDistanceInMetersTo(lowerRight)

    fun exactHeightInMeters() = lowerLeft.exactDistanceInMetersTo(upperLeft)

    fun addFractionBorder(fraction: Double) : GeoRect {

        // The fraction is split across both sides: 0.2 on a 10-degree height adds 1 degree at top
        // and bottom.
        val latBorder = abs(upperRight.lat - lowerLeft.lat) * fraction / 2
        val lngBorder = abs(upperRight.lng - lowerLeft.lng) * fraction / 2

        return GeoRect(
            GeoPoint(lowerLeft.lat - latBorder, lowerLeft.lng - lngBorder),
            GeoPoint(upperRight.lat + latBorder, upperRight.lng + lngBorder)
        )
    }

    fun areaInSquareKilometers() : Double {
        val heightInMeters = lowerLeft.exactDistanceInMetersTo(upperLeft)
        // Width here is measured along the top edge, unlike exactWidthInMeters; dividing by 1e6
        // turns square meters into square kilometers.
        val widthInMeters = upperRight.exactDistanceInMetersTo(upperLeft)
        return widthInMeters * heightInMeters / 1e6
    }

    /**
     * The latitude span comes first in GeoSpan.
     */
    fun toGeoSpan(): GeoSpan = GeoSpan(heightInDegrees(),  widthInDegrees())

    // True only if degrees is smaller than degreesOnScreen by more than 20 %.
    private fun reallySmaller(degrees: Double, degreesOnScreen: Double): Boolean {

        if (degrees >= degreesOnScreen)
            return false

        // Example: 7 against 10 gives 0.3, which is true; 8 gives exactly 0.2, which is false.
        val diff = degreesOnScreen - degrees

        return diff / degreesOnScreen > .2
    }

    companion object {

        private const val LOWER_LEFT = "lowerLeft"
        private const val UPPER_RIGHT = "upperRight"

        /**
         * 360 degrees of longitude across 512 pixels at level 1; each further level halves it.
         */
        private const val DEGREES_PER_PIXEL_AT_LEVEL_1 = 360.0 / 512

        fun widthInDegreesPerPixel(zoomLevel: Int): Double {
            return DEGREES_PER_PIXEL_AT_LEVEL_1 / 2.0.pow((zoomLevel - 1).toDouble())
        }

        private const val LINEAR_FACTOR_HEIGHT  = -0.0012144859601060784
        private const val SQUARE_FACTOR_HEIGHT = -0.00007577912398104919

        // Quadratic approximation in the absolute latitude, capped at 90 degrees.
        fun heightDegreesPerPixelAtLevel1(distanceToEquator: Double): Double {
            // Negative latitudes are folded by abs, and values above 90 are clamped.
            val dist = abs(distanceToEquator).let{ if (it>90) 90.0 else it }
            return SQUARE_FACTOR_HEIGHT * dist * dist + LINEAR_FACTOR_HEIGHT * dist + DEGREES_PER_PIXEL_AT_LEVEL_1
        }

        fun heightInDegreesPerPixel(zoomLevel: Int, distanceToEquator: Double): Double {
            // Halved per level, like the width.
            return heightDegreesPerPixelAtLevel1(distanceToEquator).div(2.0.pow((zoomLevel - 1).toDouble()))
        }

        fun fromJson(json: JsonField) = GeoRect(
            GeoPoint(json.field(LOWER_LEFT)),
            GeoPoint(json.field(UPPER_RIGHT))
        )

        fun fromBundleAsJson(key: String, bundle: Bundle): GeoRect? {
            // Returns null when the key is absent or the text does not parse.
            val jsonString = bundle.getString(key) ?: return null
            val json = JsonUtil.parse(jsonString) ?: return null
            return GeoRect.fromJson(json)
        }

        /**
         * Keeps the first value and replaces it whenever filter(next, current) holds, so < yields
         * the minimum and > the maximum; first() throws on an empty list.
         */
        private fun extract(array: List<GeoPoint>, selector : (GeoPoint) -> Double, filter : (Double, Double) -> Boolean) : Double {
            var value = selector.invoke(array.first())
            for (point in array) {
                val next = selector.invoke(point)
                if (filter.invoke(next, value)) value = next
            }
            return value
        }

        /**
         * A single point yields a zero-size rectangle, which isInvalid rejects.
         */
        fun boundingBoxIncluding(points : List<GeoPoint>) : GeoRect {
            return GeoRect(
                GeoPoint(
                    extract(points, { pnt -> pnt.lat }, { a, b -> a < b }),
                    extract(points, { pnt -> pnt.lng }, { a, b -> a < b })
                ),
                GeoPoint(
                    extract(points, { pnt -> pnt.lat }, { a, b -> a > b }),
                    extract(points, { pnt -> pnt.lng }, { a, b -> a > b })
                )
            )
        }
    }

    /**
     * Uses the same keys that fromJson reads.
     */
    override fun toJson() = JsonBuilder()
        .f(LOWER_LEFT, lowerLeft)
        .f(UPPER_RIGHT, upperRight)
}
