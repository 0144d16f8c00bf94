// Stand-in for Mapbox Maps SDK v10 (not served here): the gestures plugin (MapView.gestures). It
// only keeps its settings; no touch handling.
package com.mapbox.maps.plugin.gestures

import com.mapbox.maps.MapView
import com.mapbox.maps.ScreenCoordinate

class GesturesPlugin internal constructor() {
    /** The point that pinch and double-tap zooms keep still, or null for the gesture's center. */
    var focalPoint: ScreenCoordinate? = null
}

val MapView.gestures: GesturesPlugin get() = gesturesPlugin
