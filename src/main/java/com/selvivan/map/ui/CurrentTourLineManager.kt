/*
 * Draws the current tour's route as two stacked polylines, a wide faint line and a narrow strong
 * one, each time the model's tour LiveData changes. Nothing is drawn when there is no tour or its
 * points are not connected. destroy detaches the observer and removes the lines.
 */
package com.selvivan.map.ui

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.selvivan.R
import com.selvivan.common.Logging
import com.selvivan.tour.TourWithPoints
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager

class CurrentTourLineManager(
    annotationPlugin: AnnotationPlugin,
    private val model: MapActivityViewModel,
    lifecycleOwner: LifecycleOwner,
    private val resources: Resources
) : Logging, GMAnnotationManager {
    /**
     * The first AnnotationConfig argument is the layer to draw below, so the lines sit under the
     * "road-label" layer.
     */
    private val annotationManager = annotationPlugin.createPolylineAnnotationManager(AnnotationConfig("road-label"))

    val observer = Observer<TourWithPoints?> { this.init(it) }

    init {
        model.tour.observe(lifecycleOwner, observer)
    }

    fun init(tour: TourWithPoints?) {
        if (tour == null || !tour.tour.pointsConnected) {
            annotationManager.deleteAll()
        } else {
            val points = tour.points
            val polylinePoints = mutableListOf<Point>()
            // Each point is followed by its connection's way points. For example, A with way point
            // w1, then B, gives A, w1, B, and then B's own way points.
            points.forEach { current ->
                polylinePoints.add(current.location.toPoint())
                polylinePoints.addAll(current.connection.wayPoints.map { it.location.toPoint() })
            }

            // Both lines share the same points. The 7.0-wide line at 0.5 opacity frames the
            // 3.0-wide line at 0.7.
            val bgLine = lineOptions(polylinePoints, R.color.connection_line_bg, 7.0, 0.5)
            val line = lineOptions(polylinePoints, R.color.connection_line_color, 3.0, 0.7)
            // The previous tour's lines go first, so only this tour's two annotations stay.
            annotationManager.deleteAll()
            annotationManager.create(listOf(bgLine, line))
        }
    }

    /**
     * color is a resource id, resolved here without a theme.
     */
    private fun lineOptions(
        points: MutableList<Point>,
        color: Int,
        lineWidth: Double,
        opacity: Double
    ): PolylineAnnotationOptions {
        return PolylineAnnotationOptions().withPoints(points)
            .withLineJoin(LineJoin.BEVEL)
            .withLineWidth(lineWidth)
            .withLineColor(ResourcesCompat.getColor(resources, color, null))
            .withLineOpacity(opacity)
    }

    override fun destroy() {
        // Detached before clearing so no further update can draw new lines.
        model.tour.removeObserver(observer)
        annotationManager.deleteAll()
        annotationManager.onDestroy()
    }

}
