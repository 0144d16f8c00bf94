/*
 * Holds a map camera's visible bounds and zoom and derives a center, an integer zoom for API calls
 * and widened bounds from them; the secondary constructor reads both values from a live MapboxMap.
 */
package com.selvivan.map

import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.geodata.GeoSpan
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.toCameraOptions
import kotlin.math.floor

data class MapViewPortInfo(val bounds: GeoRect, val zoom: Double) {

    val center: GeoPoint = bounds.center()
    /**
     * The zoom is floored and then one is added, so 12.7 gives 13 and 12.0 also gives 13.
     */
    val zoomForApi = floor(zoom).toInt() + 1
    val mapSize: GeoSpan by lazy { bounds.toGeoSpan() }
    val doubleBounds = bounds.extendInAllDirections(latDegrees = mapSize.latSpan, lngDegrees = mapSize.lngSpan)

    constructor(
        mapboxMap: MapboxMap
    ) : this(
        GeoRect(mapboxMap.coordinateBoundsForCamera(mapboxMap.cameraState.toCameraOptions())),
        mapboxMap.cameraState.zoom
    )
}
