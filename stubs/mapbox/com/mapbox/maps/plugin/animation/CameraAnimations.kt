// Stand-in for Mapbox Maps SDK v10 (not served here): the camera animation extension easeTo. There
// is no animation: the camera is set at once.
package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

/**
 * Sets the camera at once, unlike Mapbox, which animates the change.
 */
fun MapboxMap.easeTo(cameraOptions: CameraOptions) {
    setCamera(cameraOptions)
}
