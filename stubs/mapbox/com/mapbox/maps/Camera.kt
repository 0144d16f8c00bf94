// Stand-in for Mapbox Maps SDK v10 (not served here): the camera and geometry value types
// (CameraOptions with its Builder, CameraState and toCameraOptions, EdgeInsets, CoordinateBounds,
// ScreenCoordinate).
package com.mapbox.maps

import com.mapbox.geojson.Point

/** A camera to move to; fields left null keep the map's current value. */
class CameraOptions private constructor(
    val center: Point?,
    val zoom: Double?,
    val bearing: Double?,
) {
    /**
     * The builder sets only center, zoom and bearing, unlike Mapbox's, which also takes padding,
     * anchor and pitch.
     */
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null
        private var bearing: Double? = null

        fun center(center: Point?): Builder = apply { this.center = center }
        fun zoom(zoom: Double?): Builder = apply { this.zoom = zoom }
        fun bearing(bearing: Double?): Builder = apply { this.bearing = bearing }
        fun build(): CameraOptions = CameraOptions(center, zoom, bearing)
    }

    override fun equals(other: Any?) =
        other is CameraOptions && other.center == center && other.zoom == zoom && other.bearing == bearing

    override fun hashCode() = listOf(center, zoom, bearing).hashCode()

    override fun toString() = "CameraOptions(center=$center, zoom=$zoom, bearing=$bearing)"
}

/** The map's current camera. */
data class CameraState(val center: Point, val zoom: Double, val bearing: Double)

fun CameraState.toCameraOptions(): CameraOptions =
    CameraOptions.Builder().center(center).zoom(zoom).bearing(bearing).build()

/** Padding in screen pixels. */
data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

/** A longitude/latitude box from its south-west to its north-east corner. */
data class CoordinateBounds(val southwest: Point, val northeast: Point)

/** A point on the map view, in pixels from its top-left corner. */
data class ScreenCoordinate(val x: Double, val y: Double)
