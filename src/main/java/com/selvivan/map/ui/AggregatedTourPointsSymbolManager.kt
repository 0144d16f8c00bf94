/*
 * Keeps one map marker per aggregated location in step with the model's aggregatedTourPoints
 * LiveData. On a click, it zooms to that aggregate's rect. The observer hands each new list to
 * init, which diffs it against the symbols map: it deletes markers whose location is gone, creates
 * markers for new locations, and relabels markers whose count changed. The click handler maps the
 * annotation back to its location and looks it up in the model's current state. destroy undoes
 * what the init block set up.
 */
package com.selvivan.map.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.selvivan.common.Logging
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.map.AggregatedTourPoints
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager

class AggregatedTourPointsSymbolManager(
    annotationPlugin: AnnotationPlugin,
    private val model: MapActivityViewModel,
    lifecycleOwner: LifecycleOwner,
    private val zoomFunction: (GeoRect) -> Unit
) : Logging, OnPointAnnotationClickListener, GMAnnotationManager {

    private val annotationManager = annotationPlugin.createPointAnnotationManager()
    /**
     * Location to marker. This lets init keep unchanged markers and lets onAnnotationClick map a
     * marker back to its location.
     */
    private val symbols = mutableMapOf<GeoPoint, PointAnnotation>()

    val observer = Observer<List<AggregatedTourPoints>> { this.init(it) }

    init {
        // Lets markers draw even when their icons collide, so nearby aggregates are not hidden.
        annotationManager.iconAllowOverlap = true
        annotationManager.addClickListener(this)
        model.aggregatedTourPoints.observe(lifecycleOwner, observer)
    }

    fun init(points: List<AggregatedTourPoints>) {
        // An empty list clears every marker in one call instead of diffing.
        if (points.isEmpty()) {
            annotationManager.deleteAll()
            symbols.clear()
        } else {
            val image = MarkerImage.MULTIPLE
            // A set, so duplicate locations in points map to one symbol, labelled with the last
            // aggregate's count.
            val locations = points.map { it.location }.toSet()

            // Remove all existing symbols that are not in use
            val symbolsToRemove = symbols.filter { !locations.contains(it.key) }
            symbolsToRemove.values.forEach { annotationManager.delete(it) }
            // The map must drop the deleted markers too, or later lookups would reach annotations
            // the manager no longer holds.
            symbolsToRemove.keys.forEach { symbols.remove(it) }

            // Add new symbols
            points.forEach {
                // An existing symbol stays and only takes a changed numberOfPoints as its label.
                val existing = symbols[it.location]
                if (existing == null) {
                    val options = PointAnnotationOptions()
                        .withPoint(it.location.toPoint())
                        .withIconImage(image.id)
                        .withIconAnchor(image.iconAnchor)
                        .withTextField(it.numberOfPoints.toString())
                        .withTextColor("#333")
                        .withTextSize(12.0)
                        .withTextHaloWidth(1.0)
                        .withTextHaloColor("#fff")

                    val annotation = annotationManager.create(options)
                    symbols[it.location] = annotation
                } else if (existing.textField != it.numberOfPoints.toString()) {
                    existing.textField = it.numberOfPoints.toString()
                    // Without update the new text stays only on the object and the map keeps
                    // showing the old count.
                    annotationManager.update(existing)
                }
            }
        }
    }

    override fun onAnnotationClick(annotation: PointAnnotation): Boolean {
        // Compared by identity. Several keys could match only if one annotation had been stored
        // twice.
        val clickedAnnotations = symbols.filter { (_, it) -> it === annotation }.keys
        clickedAnnotations.forEach { clickedLocation ->
            model.currentState.tourPointsForMap?.aggregatedPoints
                ?.find { it.location == clickedLocation }
                ?.let {
                    zoomFunction(it.rect)
                    // This non-local return leaves onAnnotationClick with true on the first match.
                    // It falls through to false when the location is missing from the current
                    // aggregates.
                    return true
                }
        }
        return false
    }

    override fun destroy() {
        // Detaches first so a late list cannot recreate markers after the manager is torn down.
        model.aggregatedTourPoints.removeObserver(observer)
        symbols.clear()
        annotationManager.deleteAll()
        annotationManager.onDestroy()
    }

}
