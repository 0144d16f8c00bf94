/*
 * Shows the tour map screen: a Mapbox map with the current tour, its points, other nearby tours,
 * and the user's location. The activity reads its start position and selected tour or point from
 * intent extras and passes them to MapActivityViewModel. It then observes the model's LiveData to
 * move the camera, switch map styles, show or hide the headers and menu items, and reload the
 * points drawn on the map. Every 200 ms a coroutine copies the map's viewport into the model, and
 * that copy drives point reloading, the near-tours list and the position saved in onPause. The
 * companion object builds the intents that open this screen.
 */
package com.selvivan.map.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.R
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.withPreviousValue
import com.selvivan.databinding.MapBinding
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.map.GeoCodeResult
import com.selvivan.map.GeoCodeResultItem
import com.selvivan.map.MapCenterAndZoom
import com.selvivan.map.MapSettingsStore
import com.selvivan.map.MapViewPortInfo
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.Tour
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.details.TourDetailsActivity
import com.selvivan.tour.ui.details.TourPointDetailsActivity
import com.selvivan.tour.ui.lists.NearGuidesReferencePoint
import com.selvivan.tour.ui.lists.TourListActivity
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.localization.localizeLabels
import com.mapbox.maps.extension.observable.eventdata.MapLoadedEventData
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.delegates.listeners.OnMapLoadedListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorBearingChangedListener
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MapActivity : BaseActivity() {

    private lateinit var binding: MapBinding
    internal val model: MapActivityViewModel by viewModels()
    /**
     * Built again on every style load in initChangedStyle and destroyed in changeOrInitMapStyle
     * before the next style is requested, so only one set of managers draws at a time.
     */
    private var annotationManagers: List<GMAnnotationManager> = listOf()
    /**
     * Stays null until onCreate assigns it; the camera helpers below do nothing while it is null.
     */
    private var map: MapboxMap? = null
    /**
     * Null until onCreateOptionsMenu runs, so observers that fire earlier reach the menu only
     * through safe calls and skip the update.
     */
    private var menu: Menu? = null

    override val isMapActivity = true

    override fun shouldShowSearchButton() = resources.getBoolean(R.bool.show_search_city_on_map)
    /**
     * Returns null when the model holds no tour-with-point value or that value has no point.
     */
    override fun currentlyDisplayedTourPoint() =
        model.tourWithPoint.value?.let { value -> value.point?.let { PointWithTour(it, value.tourWithPoints) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = setContentViewFromBinding(MapBinding::inflate)
        // On a fresh start the extras define the first view; after recreation the view model still
        // holds the last polled viewport, which is reused with its zoom and no bounds.
        if (savedInstanceState == null) {
            extractIntentParameters()
        } else {
            model.currentViewPortInfo.value?.let { viewPortInfo ->
                model.initialViewPortInfo.value = InitialViewPortInfo(viewPortInfo.center, viewPortInfo.zoom, null)
            }
        }
        val mapboxMap = binding.mapboxMapView.getMapboxMap()
        map = mapboxMap
        initMap(mapboxMap)

        binding.gpsPosition.setOnClickListener {
            model.myLocationTracked.value = !model.isMyLocationTracked
        }
        model.myLocationTracked.observe(this) { myLocationTracked ->
            binding.gpsPosition.isSelected = myLocationTracked
            val locationComponent = binding.mapboxMapView.location
            if (myLocationTracked) {
                // The permission flow runs only while the location component is off; if permission
                // is refused, the flag goes back to false, which runs this observer again on the
                // else branch.
                if (!isLocationComponentActive()) {
                    locationUtil.withPermission(
                        failureHandler = {
                            model.myLocationTracked.value = false
                        },
                        handler = {
                            activateLocationComponent()
                            activatePositionListener(locationComponent)
                        }
                    )
                } else {
                    activatePositionListener(locationComponent)
                }
            } else {
                // Turning tracking off only stops the camera from following; the location
                // component itself stays enabled.
                locationComponent.removeOnIndicatorPositionChangedListener(onIndicatorPositionChangedListener)
                locationComponent.removeOnIndicatorBearingChangedListener(onIndicatorBearingChangedListener)
            }
        }

        // The current tour is reloaded only when it was not already known as paid and the updated
        // paid-tours set now contains its id.
        preferences.paidToursLiveData.distinctUntilChanged().observe(this) { tours ->
            if (model.currentState.currentTour?.tour?.paidByUser != true && tours.isPaid(model.currentState.currentTourId)) {
                model.reloadCurrentTour()
            }
        }
        model.loadingInfo.observe(this) { loadingInfo ->
            binding.progressContainer.visibility = if (loadingInfo.loading) View.VISIBLE else View.GONE
        }

        binding.tourSmallInfo.init(model.tourSmallInfoViewModel, true, this)
        binding.tourpointHeader.init(model.state.map { it.pointWithTour }, this, true, 2, true, true)
        binding.toursOnMapHeader.init(
            model.state.map { it.tourPointsForMap }.distinctUntilChanged(),
            this,
            { showListActivity() },
            { zoomOut() },
            { tourId -> this.model.changeCurrentTourAndPoint(tourId, null) }
        )
        model.geoCodeResult.observe(this) {
            menu?.findItem(R.id.map_menu_copyright)?.isVisible = it != null
        }
        // Emits a pair of viewport and current tour id; distinctUntilChanged drops pairs equal to
        // the previous one, so the 200 ms polling triggers a reload only when either part differs
        // by equals.
        model.currentViewPortInfo.switchMap { currentViewPortInfo ->
            model.tour.map { currentViewPortInfo to it?.id }
        }.distinctUntilChanged().observe(this) {
            model.loadTourPointsForMap()
        }
        // The observer receives the previous and the current point, so currentPointChanged can
        // tell the first selection of a point from a move between points.
        model.state.map { it.currentTourPoint }.distinctUntilChanged().withPreviousValue().observe(this) {(previousTourPoint, tourPoint) ->
            currentPointChanged(previousTourPoint, tourPoint)
        }
    }

    private fun extractIntentParameters() {
        // Both extras are optional; a missing key gives a null id.
        model.init(intentParameters.getString(CURRENT_TOUR_KEY)?.let { TourId(it) },
            intentParameters.getString(CURRENT_TOUR_POINT_KEY)?.let { TourPointId(it) })
        model.initialViewPortInfo.value = extractInitialViewPortInfo()
    }

    private fun initMap(mapboxMap: MapboxMap) {
        // A zoom value sets the camera right away and again once the map has loaded. Bounds are
        // fitted with 80 px padding, and only after load. When both are present, both paths run.
        model.initialViewPortInfo.observe(this) { info ->
            info.zoom?.let { zoom ->
                val cameraOptions = CameraOptions.Builder().zoom(zoom).center(info.center.toPoint()).build()
                mapboxMap.setCamera(cameraOptions)
                doAfterMapLoaded {
                    mapboxMap.setCamera(cameraOptions)
                }
            }
            info.bounds?.let { bounds ->
                doAfterMapLoaded {
                    val options = mapboxMap.cameraForCoordinateBounds(
                        bounds.toCoordinateBounds(),
                        EdgeInsets(80.0, 80.0, 80.0, 80.0)
                    )
                    mapboxMap.easeTo(options)
                }
            }
        }
        // Each change of the satellite flag loads a whole new style, which in turn rebuilds the
        // annotation managers.
        model.satelliteMapDisplayed.observe(this) { satelliteMapVisible ->
            changeOrInitMapStyle(
                if (satelliteMapVisible) "mapbox://styles/mapbox/satellite-streets-v11"
                else "mapbox://styles/mapbox/streets-v11"
            )
        }
        setupMapPositionListener(mapboxMap)
    }

    /**
     * Runs the function immediately when the current style is loaded. Otherwise it registers a
     * one-shot listener that removes itself after the first map-loaded event. While map is null
     * the function never runs.
     */
    internal fun doAfterMapLoaded(function: () -> Unit) {
        if (map?.getStyle()?.isStyleLoaded ?: false) {
            function()
        } else {
            val listener = object : OnMapLoadedListener {
                override fun onMapLoaded(eventData: MapLoadedEventData) {
                    function()
                    map?.removeOnMapLoadedListener(this)
                }
            }
            map?.addOnMapLoadedListener(listener)
        }
    }

    private fun setupMapPositionListener(mapboxMap: MapboxMap) {
        lifecycleScope.launch {
            // publish the viewport periodically, starting after a short initial delay
            delay(200)

            // The loop ends only when lifecycleScope is cancelled as the activity is destroyed.
            while(true) {
                model.currentViewPortInfo.value = MapViewPortInfo(mapboxMap)
                delay(200)
            }
        }
    }

    private fun changeOrInitMapStyle(styleUrl: String) {
        map?.let { mapboxMap ->
            annotationManagers.forEach { it.destroy() }
            mapboxMap.loadStyleUri(styleUrl) { style ->
                initChangedStyle(style)
                updateSatelliteMenuItem()
                // This shows the location indicator without turning on tracking; passing null
                // means a refusal has no handler.
                if (!isLocationComponentActive()) {
                    locationUtil.withPermission(null) {
                        activateLocationComponent()
                    }
                }
            }
        }
    }

    private fun isLocationComponentActive() = binding.mapboxMapView.location.enabled

    internal fun activateLocationComponent() {
        binding.mapboxMapView.location.updateSettings { enabled = true }
    }

    /**
     * Eases the camera to the location that requestLocation delivers, if it has one. It then
     * attaches the two listeners so that later indicator updates keep the camera centred and
     * rotated.
     */
    private fun activatePositionListener(locationComponent: LocationComponentPlugin) {
        locationUtil.requestLocation(handler = {
            it.location?.let { location -> animateTo(GeoPoint(location)) }
        })
        locationComponent.addOnIndicatorPositionChangedListener(onIndicatorPositionChangedListener)
        locationComponent.addOnIndicatorBearingChangedListener(onIndicatorBearingChangedListener)
    }

    /**
     * Kept in a field so that the same instance can be removed when tracking is switched off.
     */
    private val onIndicatorBearingChangedListener =
        OnIndicatorBearingChangedListener {
            map?.setCamera(CameraOptions.Builder().bearing(it).build())
        }

    private val onIndicatorPositionChangedListener =
        OnIndicatorPositionChangedListener {
            // Sets the camera without animation on each update and moves the gesture focal point
            // to the user's position, so pinch zoom stays anchored there.
            map?.setCamera(CameraOptions.Builder().center(it).build())
            binding.mapboxMapView.gestures.focalPoint = map?.pixelForCoordinate(it)
        }

    private fun initChangedStyle(style: Style) {
        style.localizeLabels(resources.configuration.locale)
        // Each MarkerImage is registered under its id on every new style, because the images
        // belong to the style and a style change drops them.
        MarkerImage.values().forEach { style.addImage(it.id, it.createImage(resources)) }

        val currentTourSymbolManager =
            CurrentTourSymbolManager(binding.mapboxMapView.annotations, model, this, ::showTourDetails)
        val aggregatedTourPointsSymbolManager =
            AggregatedTourPointsSymbolManager(binding.mapboxMapView.annotations, model, this, ::zoomRectIntoView)
        val otherTourPointsSymbolManager =
            OtherTourPointsSymbolManager(binding.mapboxMapView.annotations, model, this)
        // Tapping the current tour opens its details, and tapping an aggregated marker zooms to
        // its rectangle.
        annotationManagers =
            listOf(
                currentTourSymbolManager,
                CurrentTourLineManager(binding.mapboxMapView.annotations, model, this, resources),
                aggregatedTourPointsSymbolManager,
                otherTourPointsSymbolManager,
            )
    }

    /**
     * Intent values win field by field over the stored last position. Example: an intent with
     * lat/lng but no zoomD gives the intent's center with the stored zoom; bounds come only from
     * the JSON under GEO_RECT.
     */
    private fun extractInitialViewPortInfo(): InitialViewPortInfo {
        val center = GeoPoint.fromBundle(intentParameters)
        val zoom = if (intentParameters.containsKey(ZOOM_PARAMETER)) intentParameters.getDouble(ZOOM_PARAMETER) else null

        val mapSettings = MapSettingsStore(this)
        val lastMapLocationAndZoom = mapSettings.lastLocationAndZoom
        return InitialViewPortInfo(
            center ?: lastMapLocationAndZoom.center,
            zoom ?: lastMapLocationAndZoom.zoom,
            bounds = GeoRect.fromBundleAsJson(GEO_RECT, intentParameters)
        )
    }

    internal fun zoomRectIntoView(geoRect: GeoRect) {
        map?.let {
            // Uses 50 px padding, compared with 80 px for bounds that arrive through
            // InitialViewPortInfo.
            val options = it.cameraForCoordinateBounds(
                geoRect.toCoordinateBounds(),
                EdgeInsets(50.0, 50.0, 50.0, 50.0)
            )
            it.easeTo(options)
        }
    }

    private fun animateTo(center: GeoPoint) {
        animateTo(center.toPoint())
    }

    private fun animateTo(center: Point) {
        map?.let { mapboxMap ->
            val options =
                CameraOptions.Builder()
                    .center(center)
                    .build()
            mapboxMap.easeTo(options)
        }
    }

    private fun animateZoom(zoom: Double) {
        map?.let { mapboxMap ->
            val options = CameraOptions.Builder().zoom(zoom).build()
            mapboxMap.easeTo(options)
        }
    }

    private fun zoomOut() {
        map?.let {
            // Zooms out one level from the current camera, for example from 12.3 to 11.3.
            animateZoom(it.cameraState.zoom - 1)
        }
    }

    /**
     * Opens point details when a point is selected, otherwise tour details; without a current tour
     * id it does nothing.
     */
    internal fun showTourDetails() {
        val currentState = model.currentState
        currentState.currentTourId?.let {
            currentState.currentTourPointId?.let { tourPointId ->
                TourPointDetailsActivity
                    .show(this, it, tourPointId)
            }
                ?: TourDetailsActivity.show(it, this)
        }
    }

    private fun showCurrentTourDetails() {
        model.currentState.currentTourId?.let {
            TourDetailsActivity.show(it, this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.map_menu, menu)
        if (!resources.getBoolean(R.bool.show_near_guides)) {
            menu.findItem(R.id.map_menu_near_list).isVisible = false
        }

        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The base class handles the item first; its result is returned only for ids not matched
        // below.
        val result = super.onOptionsItemSelected(menuItem)
        when (menuItem.itemId) {
            R.id.map_menu_copyright -> model.geoCodeResult.value?.let {
                GeoCodeResult.showCopyrightDialog(
                    it.copyrightText,
                    it.copyrightLink,
                    this
                )
            }

            R.id.map_menu_near_list -> showListActivity()
            // Flipping the flag lets the observer in initMap load the other style; the menu title
            // is updated in that style's callback.
            R.id.map_menu_show_satellite -> model.satelliteMapDisplayed.value = !model.isSatelliteMapDisplayed

            R.id.map_menu_show_tour_details -> showCurrentTourDetails()
            else -> return result
        }
        return true
    }

    private fun showListActivity() {
        model.currentViewPortInfo.value?.let { currentViewPortInfo ->
            TourListActivity.showNearTours(
                this,
                currentViewPortInfo.center,
                NearGuidesReferencePoint.MAP_CENTER,
                bounds = currentViewPortInfo.bounds
            )
        }
    }

    /**
     * The point headers and the tours-on-map header exclude each other. When the selection changes
     * from no point to a point, the view first eases to the point and then to the tour's bounds
     * including connections, and the bounds ease is issued last.
     */
    private fun currentPointChanged(previous: FullTourPoint?, point: FullTourPoint?) {
        binding.tourpointHeader.isVisible = point != null
        binding.tourSmallInfo.isVisible = point != null
        binding.toursOnMapHeader.isVisible = point == null
        binding.navigationOverlay.setTargetLocation(point?.location)

        point?.location?.let { animateTo(it) }
        menu?.findItem(R.id.map_menu_show_tour_details)?.isVisible = point != null
        if (previous == null && point != null) {
            model.currentState.currentTour?.let { tour -> zoomRectIntoView(tour.boundsIncludingConnections) }
        }
    }

    private fun updateSatelliteMenuItem() {
        this.menu?.let {menu ->
            menu.findItem(R.id.map_menu_show_satellite).let { item ->
                if (model.isSatelliteMapDisplayed) {
                    item.title = msg(R.string.map_show_streets_short)
                    item.titleCondensed = msg(R.string.map_show_streets_short)
                } else {
                    item.title = msg(R.string.map_show_satellite)
                    item.titleCondensed = msg(R.string.map_show_satellite_short)
                }
            }
        }
    }

    override fun showGeoCodeResult(item: GeoCodeResultItem, result: GeoCodeResult) {
        // Zoom is null, so the initialViewPortInfo observer only fits the result's bounds; a
        // result without bounds leaves the camera where it is.
        model.initialViewPortInfo.value = InitialViewPortInfo(item.center, null, item.bounds)
        model.geoCodeResult.value = result
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent flags let an existing instance be reused, so new extras arrive here and not
        // in onCreate; the stored intent is replaced before it is parsed again.
        this.intent = intent
        extractIntentParameters()
    }

    override fun onPause() {
        super.onPause()
        // Saves the last polled viewport, which extractInitialViewPortInfo and
        // addPointAndZoomParameters later use as a fallback.
        model.currentViewPortInfo.value?.let { position ->
            MapSettingsStore(this).setLastLocationAndZoom(MapCenterAndZoom(position.center, position.zoom))
        }
    }

    /**
     * A null zoom skips the direct camera set, and null bounds skip the fit.
     */
    data class InitialViewPortInfo(val center: GeoPoint, val zoom: Double?, val bounds: GeoRect?)
    companion object {
        private const val CURRENT_TOUR_KEY = "currentTour"
        private const val CURRENT_TOUR_POINT_KEY = "currentTourPoint"
        private const val ZOOM_PARAMETER = "zoomD"
        private const val GEO_RECT = "geoRect"

        /**
         * A null zoom is replaced by the stored last zoom in addPointAndZoomParameters; rect is
         * stored as compact JSON that extractInitialViewPortInfo parses back.
         */
        fun show(
            context: Context,
            geoPoint: GeoPoint,
            zoom: Double? = null,
            rect: GeoRect? = null,
            tourId: TourId? = null,
            tourPointId: TourPointId? = null
        ) {
            val intent = createIntent(context)

            addPointAndZoomParameters(intent, context, geoPoint, zoom)
            tourId?.let {
                intent.putExtra(CURRENT_TOUR_KEY, it.value)
            }
            tourPointId?.let {
                intent.putExtra(CURRENT_TOUR_POINT_KEY, it.value)
            }
            if (rect != null) {
                intent.putExtra(GEO_RECT, rect.toJson().toCompactJsonString())
            }
            context.startActivity(intent)
        }

        private fun createIntent(context: Context): Intent {
            val intent = Intent(context, MapActivity::class.java)
            // Reuses an instance already on top, or brings an existing one forward, so the extras
            // reach onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            return intent
        }

        fun createIntentForTourPoint(context: Context, tourPoint: FullTourPoint, tour: TourWithPoints): Intent {
            val intent = createIntent(context)
            addPointAndZoomParameters(
                intent,
                context,
                tourPoint.location,
                tour.minAndMaxZoomForOfflineMapDownload()?.maxZoom?.toDouble() ?: 10.0
            )

            intent.putExtra(CURRENT_TOUR_KEY, tourPoint.tourId.toString())
            intent.putExtra(CURRENT_TOUR_POINT_KEY, tourPoint.id.toString())

            return intent
        }

        private fun addPointAndZoomParameters(intent: Intent, context: Context, center: GeoPoint, zoom: Double?) {
            intent.putExtra(GeoPoint.LATITUDE, center.lat)
            intent.putExtra(GeoPoint.LONGITUDE, center.lng)
            if (zoom == null) {
                val mapSettings = MapSettingsStore(context)
                val lastMapLocationAndZoom = mapSettings.lastLocationAndZoom
                intent.putExtra(ZOOM_PARAMETER, lastMapLocationAndZoom.zoom)
            } else {
                intent.putExtra(ZOOM_PARAMETER, zoom)
            }
        }

        fun showWithLastLocation(context: Context) {
            val locationAndZoom = MapSettingsStore(context).lastLocationAndZoom
            logInfo("Show with last location and zoom: $locationAndZoom")
            show(context, locationAndZoom.center, locationAndZoom.zoom)
        }

        fun showTourPoint(context: Context, tourPoint: FullTourPoint, tour: TourWithPoints) {
            context.startActivity(createIntentForTourPoint(context, tourPoint, tour))
        }

        /**
         * Centres the map on the tour's bounds with the stored zoom and also passes the bounds, so
         * after load the camera fits the whole tour.
         */
        fun showFullTour(context: Context, tour: Tour, pointToShow: TourPointId?) {
            val bounds = tour.bounds()
            show(
                context,
                geoPoint = bounds.center(),
                zoom = null,
                rect = bounds,
                tourId = tour.id,
                tourPointId = pointToShow
            )
        }
    }
}
