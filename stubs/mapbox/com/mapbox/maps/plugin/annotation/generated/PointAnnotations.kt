// Stand-in for Mapbox Maps SDK v10 (not served here): point annotations (PointAnnotation, its
// options, its manager, its click listeners and AnnotationPlugin.createPointAnnotationManager).
// The manager keeps what the code creates, updates and deletes in `annotations`; tests click an
// annotation with simulateClick / simulateLongClick, which asks the listeners in the order they
// were added until one returns true.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

internal val nextAnnotationId = AtomicLong(0)

class PointAnnotation internal constructor(
    val id: Long,
    var point: Point,
    var iconImage: String?,
    var iconAnchor: IconAnchor?,
    var textField: String?,
    var textColorString: String?,
    var textSize: Double?,
    var textHaloWidth: Double?,
    var textHaloColorString: String?,
) {
    override fun toString() = "PointAnnotation(id=$id, point=$point, iconImage=$iconImage, textField=$textField)"
}

class PointAnnotationOptions {
    private var point: Point? = null
    private var iconImage: String? = null
    private var iconAnchor: IconAnchor? = null
    private var textField: String? = null
    private var textColor: String? = null
    private var textSize: Double? = null
    private var textHaloWidth: Double? = null
    private var textHaloColor: String? = null

    fun withPoint(point: Point): PointAnnotationOptions = apply { this.point = point }
    fun withIconImage(iconImage: String): PointAnnotationOptions = apply { this.iconImage = iconImage }
    fun withIconAnchor(iconAnchor: IconAnchor): PointAnnotationOptions = apply { this.iconAnchor = iconAnchor }
    fun withTextField(textField: String): PointAnnotationOptions = apply { this.textField = textField }
    fun withTextColor(textColor: String): PointAnnotationOptions = apply { this.textColor = textColor }
    fun withTextSize(textSize: Double): PointAnnotationOptions = apply { this.textSize = textSize }
    fun withTextHaloWidth(textHaloWidth: Double): PointAnnotationOptions = apply { this.textHaloWidth = textHaloWidth }
    fun withTextHaloColor(textHaloColor: String): PointAnnotationOptions = apply { this.textHaloColor = textHaloColor }

    internal fun build(id: Long) = PointAnnotation(
        id,
        requireNotNull(point) { "point is required to create a PointAnnotation" },
        iconImage, iconAnchor, textField, textColor, textSize, textHaloWidth, textHaloColor,
    )
}

fun interface OnPointAnnotationClickListener {
    fun onAnnotationClick(annotation: PointAnnotation): Boolean
}

fun interface OnPointAnnotationLongClickListener {
    fun onAnnotationLongClick(annotation: PointAnnotation): Boolean
}

class PointAnnotationManager internal constructor(
    private val plugin: AnnotationPlugin,
    val annotationConfig: AnnotationConfig?,
) {
    private val list = CopyOnWriteArrayList<PointAnnotation>()
    private val clickListeners = CopyOnWriteArrayList<OnPointAnnotationClickListener>()
    private val longClickListeners = CopyOnWriteArrayList<OnPointAnnotationLongClickListener>()

    var iconAllowOverlap: Boolean? = null

    /** The annotations on the map now, in creation order (for tests). */
    val annotations: List<PointAnnotation> get() = list.toList()

    /** True once onDestroy was called (for tests). */
    var isDestroyed: Boolean = false
        private set

    fun create(option: PointAnnotationOptions): PointAnnotation =
        option.build(nextAnnotationId.incrementAndGet()).also { list.add(it) }

    fun create(options: List<PointAnnotationOptions>): List<PointAnnotation> = options.map { create(it) }

    /** Takes over the changed properties of an annotation of this manager. */
    fun update(annotation: PointAnnotation) {
        // Only checks that the annotation is held; unlike Mapbox, nothing is pushed to the map.
        require(list.any { it === annotation }) {
            "Can't update annotation: $annotation, the annotation isn't an active annotation."
        }
    }

    fun delete(annotation: PointAnnotation) {
        list.removeAll { it === annotation }
    }

    fun deleteAll() {
        list.clear()
    }

    fun addClickListener(listener: OnPointAnnotationClickListener): Boolean = clickListeners.add(listener)
    fun removeClickListener(listener: OnPointAnnotationClickListener): Boolean = clickListeners.remove(listener)
    fun addLongClickListener(listener: OnPointAnnotationLongClickListener): Boolean = longClickListeners.add(listener)
    fun removeLongClickListener(listener: OnPointAnnotationLongClickListener): Boolean = longClickListeners.remove(listener)

    fun onDestroy() {
        isDestroyed = true
        list.clear()
        clickListeners.clear()
        longClickListeners.clear()
        plugin.unregister(this)
    }

    /** Test hook: a tap on annotation. Returns true if a listener handled it. */
    fun simulateClick(annotation: PointAnnotation): Boolean =
        list.any { it === annotation } && clickListeners.any { it.onAnnotationClick(annotation) }

    /** Test hook: a long press on annotation. Returns true if a listener handled it. */
    fun simulateLongClick(annotation: PointAnnotation): Boolean =
        list.any { it === annotation } && longClickListeners.any { it.onAnnotationLongClick(annotation) }
}

@JvmOverloads
fun AnnotationPlugin.createPointAnnotationManager(annotationConfig: AnnotationConfig? = null): PointAnnotationManager =
    PointAnnotationManager(this, annotationConfig).also { register(it) }
