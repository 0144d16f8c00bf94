// Stand-in for Mapbox Maps SDK v10 (not served here): the location component plugin
// (MapView.location) and its indicator listeners. It keeps its settings and listeners; tests move
// the indicator with simulateIndicatorPosition/simulateIndicatorBearing.
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.locationcomponent.generated.LocationComponentSettings
import java.util.concurrent.CopyOnWriteArrayList

fun interface OnIndicatorPositionChangedListener {
    fun onIndicatorPositionChanged(point: Point)
}

fun interface OnIndicatorBearingChangedListener {
    fun onIndicatorBearingChanged(bearing: Double)
}

/**
 * The listeners fire only through the simulate hooks; in Mapbox they fire as the drawn indicator
 * follows location updates.
 */
class LocationComponentPlugin internal constructor() {
    private val settings = LocationComponentSettings()
    private val positionListeners = CopyOnWriteArrayList<OnIndicatorPositionChangedListener>()
    private val bearingListeners = CopyOnWriteArrayList<OnIndicatorBearingChangedListener>()

    var enabled: Boolean
        get() = settings.enabled
        set(value) { settings.enabled = value }

    fun updateSettings(block: LocationComponentSettings.() -> Unit) {
        settings.block()
    }

    fun addOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        positionListeners.addIfAbsent(listener)
    }

    fun removeOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        positionListeners.remove(listener)
    }

    fun addOnIndicatorBearingChangedListener(listener: OnIndicatorBearingChangedListener) {
        bearingListeners.addIfAbsent(listener)
    }

    fun removeOnIndicatorBearingChangedListener(listener: OnIndicatorBearingChangedListener) {
        bearingListeners.remove(listener)
    }

    /** The listeners registered now (for tests). */
    val indicatorPositionListeners: List<OnIndicatorPositionChangedListener> get() = positionListeners.toList()
    val indicatorBearingListeners: List<OnIndicatorBearingChangedListener> get() = bearingListeners.toList()

    /** Test hook: the location indicator moved to point; tells the position listeners. */
    fun simulateIndicatorPosition(point: Point) {
        for (l in positionListeners) l.onIndicatorPositionChanged(point)
    }

    /** Test hook: the location indicator turned to bearing; tells the bearing listeners. */
    fun simulateIndicatorBearing(bearing: Double) {
        for (l in bearingListeners) l.onIndicatorBearingChanged(bearing)
    }
}

val MapView.location: LocationComponentPlugin get() = locationPlugin
