/*
 * Keeps one map point annotation for each point of the tour observed on the view model, and
 * updates them as that tour changes. Each emission of tourWithPoint goes through init, which
 * deletes annotations for points that have left the tour, creates annotations for new points and
 * swaps icons when the current point moves. Clicks are traced back to a point id through the
 * symbols map and sent to the view model, and long clicks also open the tour details. The owner
 * calls destroy to stop observing and remove every annotation.
 */
package com.selvivan.map.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.selvivan.common.Logging
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithOptionalPoint
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationLongClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager

class CurrentTourSymbolManager(annotationPlugin: AnnotationPlugin,
                               private val viewModel: MapActivityViewModel,
                               lifecycleOwner: LifecycleOwner,
                               val showTourDetails: () -> Unit) :
        Logging, GMAnnotationManager, OnPointAnnotationClickListener, OnPointAnnotationLongClickListener {

    /**
     * Keys are tour point ids; points that are not in the current tour lose their annotation.
     */
    private val symbols: MutableMap<TourPointId, PointAnnotation> = mutableMapOf()
    /**
     * Created once per instance, and every annotation in symbols belongs to it.
     */
    private val annotationManager = annotationPlugin.createPointAnnotationManager()
    /**
     * Kept in a field so that destroy can remove this exact observer instance.
     */
    private val markerObserver: Observer<TourWithOptionalPoint?> = Observer { init(it) }

    init {
        annotationManager.addClickListener(this)
        annotationManager.addLongClickListener(this)
        // Lets markers of nearby points all be drawn instead of being hidden by icon collision.
        annotationManager.iconAllowOverlap = true

        // Observation is bound to lifecycleOwner, and LiveData passes the latest value to a new
        // active observer, so init also runs for a tour that is already set.
        viewModel.tourWithPoint.observe(lifecycleOwner, markerObserver)
    }

    /**
     * A null tour clears the map completely; otherwise the existing annotations are brought in
     * line with the tour's points instead of being rebuilt.
     */
    fun init(tourWithOptionalPoint: TourWithOptionalPoint?) {
        if (tourWithOptionalPoint == null) {
            annotationManager.deleteAll()
            symbols.clear()
        } else {
            val pointIds = tourWithOptionalPoint.points.map { it.id }
            // The filter copies the stale keys into a list before anything is removed, so symbols
            // is never changed while it is being iterated, and each key comes from the map, so
            // remove returns its annotation.
            symbols.keys.filter { it !in pointIds }.forEach { annotationManager.delete(symbols.remove(it)!!) }
            for (tourPoint in tourWithOptionalPoint.points) {
                // If the optional point has the same id as this point, the point gets
                // CURRENT_TOUR_POINT; every other point, or every point when nothing is selected,
                // gets CURRENT_TOUR_BIG.
                val correctMarkerImage = markerImageFor(tourPoint, tourWithOptionalPoint.point)
                val existingSymbol = symbols[tourPoint.id]

                if (existingSymbol == null) {
                    val options: PointAnnotationOptions = PointAnnotationOptions()
                            .withPoint(tourPoint.location.toPoint())
                            .withIconImage(correctMarkerImage.id)
                            .withIconAnchor(correctMarkerImage.iconAnchor)
                    val symbol = annotationManager.create(options)
                    symbols[tourPoint.id] = symbol
                } else {
                    // Only a changed icon id triggers an update, and the anchor is copied with it
                    // because each MarkerImage fixes its own anchor.
                    if (existingSymbol.iconImage != correctMarkerImage.id) {
                        existingSymbol.iconImage = correctMarkerImage.id
                        existingSymbol.iconAnchor = correctMarkerImage.iconAnchor
                        annotationManager.update(existingSymbol)
                    }
                }
            }
        }
    }

    override fun onAnnotationClick(annotation: PointAnnotation): Boolean {
        /* Find the tour point whose symbol is the clicked annotation. */
        val tourPointIds = symbols.filterValues { annotation === it }.keys
        // Returning false for an unknown annotation leaves the click unconsumed.
        return if (tourPointIds.firstOrNull() != null) {
            viewModel.changeCurrentTourPoint(tourPointIds.first())
            true
        } else {
            false
        }
    }

    override fun onAnnotationLongClick(annotation: PointAnnotation): Boolean {
        // Selects the point first so that the details show the pressed point, and the long click
        // is consumed even when the annotation is unknown.
        onAnnotationClick(annotation)
        showTourDetails()

        return true
    }

    private fun markerImageFor(tourPoint: FullTourPoint, currentTourPoint: FullTourPoint?): MarkerImage = when {
        currentTourPoint?.id == tourPoint.id -> MarkerImage.CURRENT_TOUR_POINT
        else -> MarkerImage.CURRENT_TOUR_BIG
    }

    /**
     * The observer is removed first so that no late emission can recreate annotations that are
     * being deleted.
     */
    override fun destroy() {
        viewModel.tourWithPoint.removeObserver(markerObserver)
        symbols.clear()
        annotationManager.deleteAll()
        annotationManager.onDestroy()
    }
}
