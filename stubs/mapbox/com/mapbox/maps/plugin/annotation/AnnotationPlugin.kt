// Stand-in for Mapbox Maps SDK v10 (not served here): the annotation plugin (MapView.annotations)
// and AnnotationConfig. The plugin lists the managers created on it and not yet destroyed, so
// tests can read the annotations they hold and click them.
package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import java.util.concurrent.CopyOnWriteArrayList

/** Where the manager's layer goes: below the layer with id belowLayerId, if given. */
data class AnnotationConfig @JvmOverloads constructor(
    val belowLayerId: String? = null,
    val layerId: String? = null,
    val sourceId: String? = null,
)

class AnnotationPlugin internal constructor() {
    private val liveManagers = CopyOnWriteArrayList<Any>()

    /** The managers created and not yet destroyed, oldest first (for tests). */
    val managers: List<Any> get() = liveManagers.toList()

    val pointAnnotationManagers: List<PointAnnotationManager>
        get() = liveManagers.filterIsInstance<PointAnnotationManager>()

    val polylineAnnotationManagers: List<PolylineAnnotationManager>
        get() = liveManagers.filterIsInstance<PolylineAnnotationManager>()

    internal fun register(manager: Any) {
        liveManagers.add(manager)
    }

    internal fun unregister(manager: Any) {
        liveManagers.remove(manager)
    }
}

val MapView.annotations: AnnotationPlugin get() = annotationPlugin
