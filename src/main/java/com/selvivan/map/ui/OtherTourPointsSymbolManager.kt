/*
 * Keeps one map marker per tour point of other tours in step with an observed list, and turns a
 * tap on a marker into a change of the current tour and point. Setup in the constructor lets
 * markers overlap, registers this object as the tap listener and starts observing. Each new list
 * goes through init, which compares it with the symbols map and only adds or removes the markers
 * that differ. The symbols map links the sync and the tap handling, and destroy must be called to
 * stop observing and release the markers.
 */
package com.selvivan.map.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.selvivan.common.Logging
import com.selvivan.map.TourPointForMap
import com.selvivan.tour.TourPointId
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager

class OtherTourPointsSymbolManager(
    annotationPlugin: AnnotationPlugin, private val model: MapActivityViewModel, lifecycleOwner: LifecycleOwner
): Logging, OnPointAnnotationClickListener, GMAnnotationManager {
    private val annotationManager = annotationPlugin.createPointAnnotationManager()
    /**
     * One marker per tour point id. An entry whose id is still in the list is left untouched, so
     * it is never rebuilt.
     */
    private val symbols = mutableMapOf<TourPointId, PointAnnotation>()

    /**
     * Kept in a field so that destroy can remove this same observer instance.
     */
    val observer = Observer<List<TourPointForMap>> { points -> init(points) }

    init {
        annotationManager.iconAllowOverlap = true
        annotationManager.addClickListener(this)
        model.singleTourPointsOtherTours.observe(lifecycleOwner, observer)
    }

    private fun init(points: List<TourPointForMap>) {
        if (points.isEmpty()) {
            annotationManager.deleteAll()
            symbols.clear()
        } else {
            val pointIds = points.map { p -> p.id }.toSet()
            // Example: symbols hold A and B and the new list is B and C. A is deleted, B stays and
            // a marker is created for C.
            val pointsToDelete = symbols.filterNot { (tourPointId, _) -> pointIds.contains(tourPointId) }
            val deleteAnnotations = pointsToDelete.map { (_, symbol) -> symbol }
            for (annotation in deleteAnnotations) annotationManager.delete(annotation)
            // Entries are dropped from the map right after their markers are deleted, so the map
            // matches what is on screen.
            for (tourPointId in pointsToDelete.keys) symbols.remove(tourPointId)
            for (p in points) {
                if (symbols[p.id] == null) {
                    val options = PointAnnotationOptions()
                        .withPoint(p.location.toPoint())
                        .withIconImage(MarkerImage.OTHER_TOUR.id)
                        .withIconAnchor(MarkerImage.OTHER_TOUR.iconAnchor)
                    val annotation = annotationManager.create(options)
                    symbols[p.id] = annotation
                }
            }
        }
    }

    override fun destroy() {
        model.singleTourPointsOtherTours.removeObserver(observer)
        symbols.clear()
        annotationManager.deleteAll()
        annotationManager.onDestroy()
    }

    override fun onAnnotationClick(annotation: PointAnnotation): Boolean {
        // The marker is looked up by identity, by scanning every entry.
        val tourPointIds = symbols.filter { (_, symbol) -> symbol === annotation }.keys
        return tourPointIds.any { tourPointId ->
            val singlePoints = model.currentState.tourPointsForMap?.singlePoints ?: listOf()
            val point = singlePoints.firstOrNull { p -> p.id == tourPointId }
            if (point != null) {
                model.changeCurrentTourAndPoint(point.tourId, point.id)
                true
            } else false
        }
    }
}
