// Stand-in for Mapbox Maps SDK v10 (not served here): MapboxMap. It keeps the camera (center,
// zoom, bearing), loads styles (a Style that holds the images added to it), calls map-loaded
// listeners after each style load, and converts between camera, coordinate bounds and screen
// points with a web-mercator projection of 512 px tiles, sized by the MapView (or by the screen
// while the view has no size yet).
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.observable.eventdata.MapLoadedEventData
import com.mapbox.maps.plugin.delegates.listeners.OnMapLoadedListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

class MapboxMap internal constructor(private val view: View) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val mapLoadedListeners = CopyOnWriteArrayList<OnMapLoadedListener>()

    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var zoom: Double = 0.0
    private var bearing: Double = 0.0
    private var style: Style? = null

    private val styleUris = CopyOnWriteArrayList<String>()

    /** The style URIs loaded so far, oldest first (for tests). */
    val loadedStyleUris: List<String> get() = styleUris.toList()

    val cameraState: CameraState get() = CameraState(center, zoom, bearing)

    /** Moves the camera at once; fields left null in options keep their value. */
    fun setCamera(options: CameraOptions) {
        options.center?.let { center = Point.fromLngLat(it.longitude(), clampLat(it.latitude())) }
        options.zoom?.let { zoom = it.coerceIn(MIN_ZOOM, MAX_ZOOM) }
        options.bearing?.let { bearing = ((it % 360.0) + 360.0) % 360.0 }
    }

    /** The loaded style, or null while none is loaded. */
    fun getStyle(): Style? = style?.takeIf { it.isStyleLoaded }

    /**
     * Loads a style. On the main looper the new style becomes current and onStyleLoaded gets it;
     * the map-loaded listeners are called in a later main-looper turn.
     */
    @JvmOverloads
    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        style = null
        mainHandler.post {
            val loaded = Style(styleUri)
            loaded.isStyleLoaded = true
            style = loaded
            styleUris.add(styleUri)
            onStyleLoaded?.onStyleLoaded(loaded)
            mainHandler.post {
                val now = System.currentTimeMillis()
                val data = MapLoadedEventData(now, now)
                for (listener in mapLoadedListeners) listener.onMapLoaded(data)
            }
        }
    }

    fun addOnMapLoadedListener(onMapLoadedListener: OnMapLoadedListener) {
        mapLoadedListeners.add(onMapLoadedListener)
    }

    fun removeOnMapLoadedListener(onMapLoadedListener: OnMapLoadedListener) {
        mapLoadedListeners.remove(onMapLoadedListener)
    }

    /** The map-loaded listeners registered now (for tests). */
    val onMapLoadedListeners: List<OnMapLoadedListener> get() = mapLoadedListeners.toList()

    /**
     * The camera that shows bounds as large as fits inside the view less padding, centered in
     * the padded area. The bearing is only passed through; the fit ignores rotation.
     */
    @JvmOverloads
    fun cameraForCoordinateBounds(
        bounds: CoordinateBounds,
        padding: EdgeInsets? = null,
        bearing: Double? = null,
        pitch: Double? = null,
    ): CameraOptions {
        // Pitch is never used and the fit ignores rotation, unlike Mapbox, which fits the bounds
        // for the given bearing and pitch.
        val (w, h) = size()
        val p = padding ?: EdgeInsets(0.0, 0.0, 0.0, 0.0)
        val availW = (w - p.left - p.right).let { if (it > 0) it else w }
        val availH = (h - p.top - p.bottom).let { if (it > 0) it else h }

        val x1 = projectX(bounds.southwest.longitude(), 1.0)
        val x2 = projectX(bounds.northeast.longitude(), 1.0)
        val y1 = projectY(bounds.southwest.latitude(), 1.0)
        val y2 = projectY(bounds.northeast.latitude(), 1.0)
        val spanX = kotlin.math.abs(x2 - x1) * TILE_SIZE
        val spanY = kotlin.math.abs(y2 - y1) * TILE_SIZE
        val zoomX = if (spanX > 0) log2(availW / spanX) else MAX_ZOOM
        val zoomY = if (spanY > 0) log2(availH / spanY) else MAX_ZOOM
        val fitZoom = min(zoomX, zoomY).coerceIn(MIN_ZOOM, MAX_ZOOM)

        val ws = worldSize(fitZoom)
        val cx = (x1 + x2) / 2 * ws - (p.left - p.right) / 2
        val cy = (y1 + y2) / 2 * ws - (p.top - p.bottom) / 2
        return CameraOptions.Builder()
            .center(Point.fromLngLat(unprojectLng(cx, ws), unprojectLat(cy, ws)))
            .zoom(fitZoom)
            .bearing(bearing)
            .build()
    }

    /** The coordinates that the view shows at the given camera (current values where null). */
    fun coordinateBoundsForCamera(camera: CameraOptions): CoordinateBounds {
        val c = camera.center ?: center
        val z = camera.zoom ?: zoom
        val b = camera.bearing ?: bearing
        val (w, h) = size()
        val corners = listOf(0.0 to 0.0, w to 0.0, 0.0 to h, w to h).map { (x, y) -> unproject(x, y, c, z, b) }
        val minLng = corners.minOf { it.longitude() }.coerceIn(-180.0, 180.0)
        val maxLng = corners.maxOf { it.longitude() }.coerceIn(-180.0, 180.0)
        val minLat = corners.minOf { it.latitude() }
        val maxLat = corners.maxOf { it.latitude() }
        return CoordinateBounds(Point.fromLngLat(minLng, minLat), Point.fromLngLat(maxLng, maxLat))
    }

    /** Where the coordinate appears on the view at the current camera. */
    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val (w, h) = size()
        val ws = worldSize(zoom)
        val dx = projectX(coordinate.longitude(), ws) - projectX(center.longitude(), ws)
        val dy = projectY(coordinate.latitude(), ws) - projectY(center.latitude(), ws)
        val r = Math.toRadians(bearing)
        val sx = dx * cos(r) + dy * sin(r)
        val sy = -dx * sin(r) + dy * cos(r)
        return ScreenCoordinate(w / 2 + sx, h / 2 + sy)
    }

    /** The coordinate shown at the pixel at the current camera. */
    fun coordinateForPixel(pixel: ScreenCoordinate): Point = unproject(pixel.x, pixel.y, center, zoom, bearing)

    private fun unproject(x: Double, y: Double, c: Point, z: Double, b: Double): Point {
        val (w, h) = size()
        val ws = worldSize(z)
        val sx = x - w / 2
        val sy = y - h / 2
        val r = Math.toRadians(b)
        val dx = sx * cos(r) - sy * sin(r)
        val dy = sx * sin(r) + sy * cos(r)
        val wx = projectX(c.longitude(), ws) + dx
        val wy = (projectY(c.latitude(), ws) + dy).coerceIn(0.0, ws)
        return Point.fromLngLat(unprojectLng(wx, ws), unprojectLat(wy, ws))
    }

    /** The view's size in pixels, or the screen's while the view is not laid out. */
    private fun size(): Pair<Double, Double> {
        if (view.width > 0 && view.height > 0) return view.width.toDouble() to view.height.toDouble()
        val dm = view.resources.displayMetrics
        return max(dm.widthPixels, 1).toDouble() to max(dm.heightPixels, 1).toDouble()
    }

    private companion object {
        const val TILE_SIZE = 512.0
        const val MIN_ZOOM = 0.0
        const val MAX_ZOOM = 22.0
        const val MAX_LAT = 85.0511287798066

        fun clampLat(lat: Double) = lat.coerceIn(-MAX_LAT, MAX_LAT)
        fun worldSize(zoom: Double) = TILE_SIZE * 2.0.pow(zoom)
        fun projectX(lng: Double, ws: Double) = (lng + 180.0) / 360.0 * ws
        fun projectY(lat: Double, ws: Double): Double {
            val s = sin(Math.toRadians(clampLat(lat)))
            return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * ws
        }
        fun unprojectLng(x: Double, ws: Double) = x / ws * 360.0 - 180.0
        fun unprojectLat(y: Double, ws: Double) = Math.toDegrees(atan(sinh(PI - 2 * PI * y / ws)))
    }
}
