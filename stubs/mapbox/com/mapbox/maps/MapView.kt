// Stand-in for Mapbox Maps SDK v10 (not served here): MapView. It renders nothing but a plain
// background; it owns the MapboxMap (camera, style, projection) and the plugins that the
// extension properties location, gestures and annotations hand out.
package com.mapbox.maps

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin

open class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val mapboxMap = MapboxMap(this)

    internal val locationPlugin by lazy { LocationComponentPlugin() }
    internal val gesturesPlugin by lazy { GesturesPlugin() }
    internal val annotationPlugin by lazy { AnnotationPlugin() }

    init {
        // Draws only this plain background, unlike Mapbox, which renders the map itself.
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xE0))
    }

    fun getMapboxMap(): MapboxMap = mapboxMap
}
