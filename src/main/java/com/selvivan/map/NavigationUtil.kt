/*
 * Points a compass arrow at a fixed target and shows the distance to it and the location accuracy,
 * fed by the orientation sensor and by location updates. The class observes the activity
 * lifecycle: resuming registers both listeners, pausing removes them, and destroying also detaches
 * the observer. Both callbacks post to the main thread, store the latest reading in shared fields
 * and call updateDirectionAndDistance, which does nothing until a location is known. The optional
 * toggled view stays hidden until the first update that has a location.
 */
package com.selvivan.map

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.view.Surface
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.selvivan.common.Logging
import com.selvivan.common.ui.BaseActivity
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.LocationUpdatesProvider
import com.selvivan.geodata.LocationUtil
import com.selvivan.map.ui.CompassView
import com.selvivan.tour.Tour
import kotlin.math.atan2
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NavigationUtil(
    val activity: BaseActivity,
    private val targetLocation: GeoPoint,
    private val compassView: CompassView,
    private val distanceView: TextView,
    private val accuracyView: TextView,
    private val viewToToggle: View?
) : DefaultLifecycleObserver, Logging {

    private val sensorManager = activity.getSystemService(AppCompatActivity.SENSOR_SERVICE) as SensorManager
    private val compassSensor: Sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)
    private val locationUpdatesProvider = LocationUpdatesProvider(activity)

    private var currentLocation: GeoPoint? = null
    private var accuracyInMeters: Float? = null
    /**
     * Set by destroy, so location callbacks that are still queued no longer make viewToToggle
     * visible.
     */
    private var destroyed = false
    private var compassValue: Float? = null
    /**
     * Guards onResume against registering twice and is cleared again by unregisterListeners.
     */
    private var listenersRegistered = false

    // Must be initialized before the observer is added, as that may register the listeners right away
    private val compassListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Work moves to the main thread before views and the shared fields are touched.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                // For TYPE_ORIENTATION the first value is the azimuth in degrees.
                compassValue = event.values.first()
                updateDirectionAndDistance()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    init {
        activity.lifecycle.addObserver(this)
        viewToToggle?.visibility = GONE
    }

    /**
     * Maps the display rotation constant to degrees, so that turning the screen shifts the
     * bearing.
     */
    private fun getRotationAngleCorrection(): Int {
        return when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    fun updateDirectionAndDistance() {
        // Compass readings that arrive before any location end here and change nothing.
        val currentLocation = currentLocation ?: return

        if (!destroyed) {
            viewToToggle?.visibility = VISIBLE
        }

        val distanceInMeters = currentLocation.distanceInMetersTo(targetLocation)
        distanceView.text = Tour.readableLength(distanceInMeters)
        // A null accuracy hides the label instead of showing a stale or empty value.
        accuracyInMeters.let {
            if (it == null) {
                accuracyView.visibility = GONE
            } else {
                accuracyView.text = "(± ${it.roundToInt()} m)"
                accuracyView.visibility = VISIBLE
            }
        }

        // atan2(dLat, dLng) measures from east, counterclockwise: a target due north (dLng 0, dLat
        // > 0) gives 90°. Negative results are moved into 0..360, and any overshoot from the
        // rotation correction is removed later by % 360.
        var angle = Math.toDegrees(
            atan2(targetLocation.lat - currentLocation.lat, targetLocation.lng - currentLocation.lng)
        ) + getRotationAngleCorrection()
        if (angle < 0) {
            angle += 360
        }

        compassValue?.let {
            // For example, azimuth 0 and angle 90 give 0; azimuth 10 and angle 0 give -80, which
            // becomes 280. A NaN result becomes 0.
            compassView.angle = ((it - 90 + angle) % 360).let { angle ->
                if (angle.isNaN()) 0.0 else if (angle < 0) 360 + angle else angle
            }.roundToInt()
        }
    }

    private fun setCurrentLocationAndAccuracy(location: Location) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            currentLocation = GeoPoint(location)
            // Location reports 0 when it has no accuracy, so a value that is not positive counts
            // as unknown.
            accuracyInMeters = if (location.accuracy > 0) location.accuracy else null
            updateDirectionAndDistance()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (!listenersRegistered) {
            registerListeners()
        }
    }

    private fun registerListeners() {
        listenersRegistered = true

        sensorManager.registerListener(compassListener, compassSensor, SensorManager.SENSOR_DELAY_GAME)

        // The cached last fix fills the views before fresh updates arrive.
        LocationUtil.lastKnownLocation?.let {
            setCurrentLocationAndAccuracy(it)
        }
        locationUpdatesProvider.registerAvailableLocationListenersIfPermissionGranted(this::setCurrentLocationAndAccuracy)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Each pause unregisters, so sensor and location updates stop while the activity is not in
        // the foreground.
        unregisterListeners()
    }

    private fun unregisterListeners() {
        sensorManager.unregisterListener(compassListener)
        locationUpdatesProvider.removeAllLocationListenerUpdates()
        listenersRegistered = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        destroy()
    }

    /**
     * Can be called directly, before the lifecycle reaches onDestroy.
     */
    fun destroy() {
        destroyed = true
        unregisterListeners()
        // Removing the observer stops later onResume calls from registering the listeners again.
        activity.lifecycle.removeObserver(this)
    }

    companion object {
        /**
         * Lets callers check for an orientation sensor before construction, because the
         * constructor keeps that sensor in a non-null field.
         */
        fun isNavigationSupported(activity: Activity): Boolean {
            val sensorManager = activity.getSystemService(AppCompatActivity.SENSOR_SERVICE) as SensorManager
            return sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null
        }
    }
}
