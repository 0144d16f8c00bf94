/*
 * Manages LocationManager listeners for two uses: continuous GPS and network updates that feed a
 * callback and LocationUtil.lastKnownLocation, and one-shot fixes bounded by a timeout. Flags
 * record whether each continuous listener is registered, so resuming never registers it twice.
 * removeAllLocationListenerUpdates unregisters everything but keeps the continuous listeners so
 * that resume can re-register them, while destroy discards them. The latest single-fix listener
 * and its timeout job are shared state that removal cancels.
 */
package com.selvivan.geodata

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.selvivan.common.Logging
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LocationUpdatesProvider(private val context: Context) : Logging {
    private var gpsLocationListener: BaseLocationListener? = null
    private var coarseLocationListener: BaseLocationListener? = null

    /**
     * Wall-clock milliseconds of the latest GPS fix. Zero means none yet, so network fixes pass
     * until the first GPS fix arrives.
     */
    private var lastGpsSignal: Long = 0
    private var coarseLocationUpdatesActive: Boolean = false
    private var gpsUpdatesActive: Boolean = false

    private var singleLocationTimeoutJob: Job? = null
    private var singleLocationListener: BaseLocationListener? = null

    val locationManager: LocationManager by lazy { context.getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    /**
     * Requires both location permissions, otherwise nothing is registered and updateFunc is never
     * called. The network listener is added only if that provider is enabled now, and the GPS
     * listener is added regardless.
     */
    fun registerAvailableLocationListenersIfPermissionGranted(updateFunc: (Location) -> Unit) {

        if (isLocationPermissionGranted(context)) {
            if (isLocationListenerAvailable(LocationManager.NETWORK_PROVIDER)) {
                createAndRegisterCoarseLocationListener(updateFunc)
            }

            createAndRegisterGpsLocationListener(updateFunc)
        }
    }

    private fun isLocationPermissionGranted(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    context,
                    permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    private fun isLocationListenerAvailable(provider: String) =
        locationManager.isProviderEnabled(provider)

    /**
     * The handler gets the fix, or null on timeout, on a disabled provider or on missing
     * permission. Each call overwrites the stored listener and job, so only the latest request can
     * be aborted by removal.
     */
    fun requestSingleLocation(provider: String, handler: (Location?) -> Unit) {

        if (isLocationListenerAvailable(provider) && isLocationPermissionGranted(context)) {
            val locationReceived = AtomicBoolean(false)
            // Declared before the listener so its lambda can capture and cancel the job that is
            // assigned further down.
            var timeoutJob: Job? = null
            val listener = locationListener {
                timeoutJob?.cancel()
                singleLocationTimeoutJob = null
                locationReceived.set(true)
                handler(it)
            }
            singleLocationListener = listener

            // A null Looper makes delivery use the calling thread's looper, so this must run on a
            // thread that has one.
            locationManager.requestSingleUpdate(
                provider,
                listener, null
            )

            timeoutJob = GlobalScope.launch(Dispatchers.Main) {
                // 2 seconds × 1000 gives a 2000 ms wait on the main dispatcher before giving up.
                delay(GET_CURRENT_LOCATION_TIMEOUT_SECONDS * 1000L)
                // Set by the listener, so once a fix has been delivered the timeout never also
                // reports null.
                if (!locationReceived.get()) {
                    locationManager.removeUpdates(listener)
                    singleLocationTimeoutJob = null
                    handler(null)
                }
            }
            // Stored, with the listener, so removeAllLocationListenerUpdates can cancel it; a
            // cancelled timeout also skips the null callback.
            singleLocationTimeoutJob = timeoutJob
        } else {
            // Both conditions are checked again only to pick the log message; the handler gets
            // null either way.
            if (!isLocationListenerAvailable(provider)) {
                logInfo("Location provider not enabled: $provider ")
            } else if (!isLocationPermissionGranted(context)) {
                logInfo("No permission for location $provider")
            }

            handler(null)
        }
    }

    private fun createAndRegisterGpsLocationListener(updateFunc: (Location) -> Unit) {
        gpsLocationListener = locationListener {
            // GPS fixes update the shared last location and the timestamp that the network
            // listener uses to stand aside.
            LocationUtil.lastKnownLocation = it
            updateFunc(it)
            lastGpsSignal = System.currentTimeMillis()
        }

        requestGpsUpdatesForCurrentListener()
    }

    private fun requestGpsUpdatesForCurrentListener() {
        if (!gpsUpdatesActive && gpsLocationListener != null) {
            // Asks for fixes at most every 500 ms and after 1 m of movement. The flag prevents a
            // second registration.
            @Suppress("MissingPermission")
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                500,
                1F,
                gpsLocationListener!!
            )
            gpsUpdatesActive = true
        }
    }

    private fun locationListener(update: (Location) -> Unit): BaseLocationListener {
        return object : BaseLocationListener {
            override fun onLocationChanged(location: Location) {
                update(location)
            }
        }
    }

    private fun createAndRegisterCoarseLocationListener(updateFunc: (Location) -> Unit) {
        coarseLocationListener = locationListener {
            // Network fixes are only used when no GPS fix arrived recently
            if (System.currentTimeMillis() - lastGpsSignal > 4000) {
                // For example, a GPS fix at 10000 ms and a network fix at 13000 ms gives 3000, so
                // the network fix is dropped. At 14500 ms the gap is 4500 and the network fix is
                // used.
                LocationUtil.lastKnownLocation = it
                updateFunc(it)
            }
        }

        requestCoarseLocationUpdatesForCurrentListener()
    }

    private fun requestCoarseLocationUpdatesForCurrentListener() {
        if (!coarseLocationUpdatesActive && coarseLocationListener != null) {
            // Asks for fixes at most every 2000 ms and after 60 m of movement.
            @Suppress("MissingPermission")
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                2000L,
                60F,
                coarseLocationListener!!
            )
            coarseLocationUpdatesActive = true
        }
    }

    private fun removeCoarseLocationListenerUpdates() {
        coarseLocationListener?.let { locationManager.removeUpdates(it) }
        coarseLocationUpdatesActive = false
    }

    fun removeAllLocationListenerUpdates() {
        // Cancelling the job also skips its null callback, so the pending handler is never called.
        if (singleLocationTimeoutJob != null) {
            logInfo("Aborting current location request")
            singleLocationTimeoutJob?.cancel()
        }
        singleLocationListener?.let { locationManager.removeUpdates(it) }
        singleLocationListener = null
        removeCoarseLocationListenerUpdates()
        gpsLocationListener?.let { locationManager.removeUpdates(it) }
        gpsUpdatesActive = false
    }

    /**
     * Only re-registers listeners that registerAvailableLocationListenersIfPermissionGranted
     * created earlier. Each one is skipped while its flag shows it active.
     */
    fun resumeAllLocationListenerUpdates() {
        requestGpsUpdatesForCurrentListener()
        requestCoarseLocationUpdatesForCurrentListener()
    }

    fun destroy() {
        // Once the listeners are null, resuming does nothing until registration runs again.
        removeAllLocationListenerUpdates()
        coarseLocationListener = null
        gpsLocationListener = null
    }

    companion object {
        private const val GET_CURRENT_LOCATION_TIMEOUT_SECONDS = 2
    }
}
