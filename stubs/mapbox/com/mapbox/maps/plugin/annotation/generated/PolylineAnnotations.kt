// Stand-in for Mapbox Maps SDK v10 (not served here): polyline annotations (PolylineAnnotation,
// its options, its manager and AnnotationPlugin.createPolylineAnnotationManager). The manager
// keeps what the code creates and deletes in `annotations`.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Polyline annotations are kept only in the manager's list and nothing is drawn. Unlike the SDK's
 * PolylineAnnotationManager, the manager here has no update method and no click listeners.
 */
class PolylineAnnotation internal constructor(
    val id: Long,
    var points: List<Point>,
    var lineJoin: LineJoin?,
    var lineWidth: Double?,
    var lineColorInt: Int?,
    var lineColorString: String?,
    var lineOpacity: Double?,
) {
    override fun toString() = "PolylineAnnotation(id=$id, points=${points.size}, lineWidth=$lineWidth)"
}

class PolylineAnnotationOptions {
    private var points: List<Point>? = null
    private var lineJoin: LineJoin? = null
    private var lineWidth: Double? = null
    private var lineColorInt: Int? = null
    private var lineColorString: String? = null
    private var lineOpacity: Double? = null

    fun withPoints(points: List<Point>): PolylineAnnotationOptions = apply { this.points = points.toList() }
    fun withLineJoin(lineJoin: LineJoin): PolylineAnnotationOptions = apply { this.lineJoin = lineJoin }
    fun withLineWidth(lineWidth: Double): PolylineAnnotationOptions = apply { this.lineWidth = lineWidth }
    fun withLineColor(lineColor: Int): PolylineAnnotationOptions = apply { lineColorInt = lineColor; lineColorString = null }
    fun withLineColor(lineColor: String): PolylineAnnotationOptions = apply { lineColorString = lineColor; lineColorInt = null }
    fun withLineOpacity(lineOpacity: Double): PolylineAnnotationOptions = apply { this.lineOpacity = lineOpacity }

    internal fun build(id: Long) = PolylineAnnotation(
        id,
        requireNotNull(points) { "points are required to create a PolylineAnnotation" },
        lineJoin, lineWidth, lineColorInt, lineColorString, lineOpacity,
    )
}

class PolylineAnnotationManager internal constructor(
    private val plugin: AnnotationPlugin,
    val annotationConfig: AnnotationConfig?,
) {
    private val list = CopyOnWriteArrayList<PolylineAnnotation>()

    /** The annotations on the map now, in creation order (for tests). */
    val annotations: List<PolylineAnnotation> get() = list.toList()

    /** True once onDestroy was called (for tests). */
    var isDestroyed: Boolean = false
        private set

    fun create(option: PolylineAnnotationOptions): PolylineAnnotation =
        option.build(nextAnnotationId.incrementAndGet()).also { list.add(it) }

    fun create(options: List<PolylineAnnotationOptions>): List<PolylineAnnotation> = options.map { create(it) }

    fun delete(annotation: PolylineAnnotation) {
        list.removeAll { it === annotation }
    }

    fun deleteAll() {
        list.clear()
    }

    fun onDestroy() {
        isDestroyed = true
        list.clear()
        plugin.unregister(this)
    }
}

@JvmOverloads
fun AnnotationPlugin.createPolylineAnnotationManager(annotationConfig: AnnotationConfig? = null): PolylineAnnotationManager =
    PolylineAnnotationManager(this, annotationConfig).also { register(it) }
