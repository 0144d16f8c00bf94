/*
 * Checks Android location permissions and gets a single location fix for an activity or fragment
 * host. withPermission runs its handler at once when the permissions are already granted;
 * otherwise it stores a PermissionResultHandler and launches the system request, and the launcher
 * callback runs and then clears that stored handler. requestLocation works inside withPermission:
 * it uses a cached provider position if one is new enough, otherwise it asks GPS and then the
 * network provider. Every fix it returns is also recorded in the companion's lastKnownLocation,
 * which all instances share. The launcher is registered during construction, so instances must be
 * built before the host reaches the STARTED state.
 */
package com.selvivan.geodata

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.selvivan.R
import com.selvivan.common.Logging
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.BaseContextOrView
import com.selvivan.common.ui.BaseFragment

/**
 * The context is held as a lambda, so it is resolved each time a method uses it rather than once
 * at construction.
 */
class LocationUtil(
    private val context: () -> BaseContextOrView,
    private val lifecycle: Lifecycle,
    createPermissionLauncher: (permissionResultHandler: (Map<String, Boolean>) -> Unit) -> ActivityResultLauncher<Array<String>>
) : Logging {

    companion object {
        /**
         * This is the default freshness window for requestLocation: a cached fix older than 30
         * seconds is not accepted without a new request.
         */
        private const val MIN_DELAY_SECONDS_FOR_LAST_KNOWN_LOCATION = 30
        /**
         * The setter ignores null, so assigning a null result keeps the previous non-null
         * location.
         */
        var lastKnownLocation: Location? = null
            set(location) {
                if (location != null) {
                    field = location
                }
            }

        fun forActivity(activity: BaseActivity) =
            LocationUtil({ activity }, activity.lifecycle,
                { handler ->
                    activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { handler(it) }
                }
            )

        fun forFragment(fragment: BaseFragment) =
            LocationUtil({ fragment }, fragment.thisFragment().lifecycle,
                { handler ->
                    fragment.thisFragment()
                        .registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { handler(it) }
                })
    }

    /**
     * Lazy initialization builds the provider on first use instead of during construction.
     */
    internal val updatesProvider: LifecycleAwareLocationUpdatesProvider by lazy {
        LifecycleAwareLocationUpdatesProvider(
            context().baseContext(),
            lifecycle
        )
    }
    /**
     * A result map is treated as success only when every requested permission was granted. An
     * empty map also counts as success, because all on an empty map is true.
     */
    private val requestPermissionLauncher = createPermissionLauncher { isGranted ->
        permissionResultHandler?.let { handler ->
            if (isGranted.all { it.value }) {
                handler.onSuccess()
            } else {
                handler.onFailure()
                // The message resource is shown only on the failure path, and only when it is
                // non-null.
                handler.noPermissionMessage?.let { context().alert(context().msg(it)) }
            }
        }
        // The handler is cleared after each result, so a later result cannot run stale callbacks.
        permissionResultHandler = null
    }
    /**
     * Only one pending request is kept; calling withPermission again before a result arrives
     * replaces the earlier callbacks.
     */
    private var permissionResultHandler : PermissionResultHandler? = null

    data class BestLastKnownLocation(val location: Location, val isRecentEnough: Boolean)

    data class LocationResult(val location: Location?, val permissionDenied: Boolean = false)

    fun withPermission(
        noPermissionMessage: Int? = R.string.location_no_permission,
        onlyCoarse: Boolean = false,
        failureHandler: () -> Unit = {},
        handler: () -> Unit
    ) {
        // Access is granted when coarse is granted and either onlyCoarse is true or fine is also
        // granted.
        if (ContextCompat.checkSelfPermission(
                context().baseContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            == PackageManager.PERMISSION_GRANTED &&
            (onlyCoarse || ContextCompat.checkSelfPermission(
                context().baseContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            handler()
        } else {
            permissionResultHandler = PermissionResultHandler(
                onSuccess = handler,
                onFailure = failureHandler,
                noPermissionMessage = noPermissionMessage
            )
            // With onlyCoarse only the coarse permission is requested, since success needs every
            // requested permission granted.
            requestPermissionLauncher.launch(
                if (onlyCoarse) arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION) else arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        }
    }

    fun requestLocation(
        maxAgeSeconds: Int = MIN_DELAY_SECONDS_FOR_LAST_KNOWN_LOCATION,
        noPermissionMessage: Int? = R.string.location_no_permission,
        onlyCoarse: Boolean = false,
        handler: (LocationResult) -> Unit
    ) {
        // A denial reaches the caller as a null location with permissionDenied set to true.
        withPermission(noPermissionMessage, onlyCoarse, failureHandler = { handler(LocationResult(null, true)) }) {
            val bestLastKnownLocation = getBestLastKnownLocation(maxAgeSeconds)
            if (bestLastKnownLocation != null && bestLastKnownLocation.isRecentEnough) {
                logInfo("Last known location is recent enough - use it")
                lastKnownLocation = bestLastKnownLocation.location
                handler(LocationResult(bestLastKnownLocation.location))
            } else {
                logInfo("Requesting GPS location...")
                // A null GPS result triggers a second, network-based request.
                updatesProvider.requestSingleLocation(LocationManager.GPS_PROVIDER) { newLocation ->
                    if (newLocation != null) {
                        logInfo("Got GPS location.")
                        lastKnownLocation = newLocation
                        handler(LocationResult(newLocation))
                    } else {
                        logInfo("Did not get a GPS location, requesting network location...")
                        updatesProvider.requestSingleLocation(LocationManager.NETWORK_PROVIDER) { networkLocation ->
                            logInfo(
                                when {
                                    networkLocation != null -> "Got network location"
                                    bestLastKnownLocation == null -> "No location available, returning null"
                                    else -> "No network location available, using last known location."
                                }
                            )
                            // When the network gives nothing, the caller falls back to the stale
                            // cached fix. The result is null only if no provider had any position.
                            val result = networkLocation ?: bestLastKnownLocation?.location
                            lastKnownLocation = result
                            handler(LocationResult(result))
                        }
                    }
                }
            }
        }
    }

    // Prefers the most accurate location newer than the cutoff; if none is newer, takes the newest older one.
    @SuppressLint("MissingPermission")
    private fun getBestLastKnownLocation(minSecondsOld: Int): BestLastKnownLocation? {
        val providers = updatesProvider.allProviders()
        // Example: with minSecondsOld of 30, minTime is the current time minus 30000 ms.
        val minTime = System.currentTimeMillis() - (minSecondsOld * 1000)

        logInfo("Requesting last known position for providers: ${providers.joinToString()}")

        var bestLocation: Location? = null
        // Float.MAX_VALUE marks that no fresh location has been chosen yet, which is what lets the
        // stale branch below run.
        var bestAccuracy = Float.MAX_VALUE
        var bestTime = 0L

        for (provider in providers) {
            val location = updatesProvider.getLastKnownPosition(provider) ?: continue

            val accuracy = location.accuracy
            val time = location.time

            // Example: fresh fixes with accuracy 20 and then 5 end with the 5 one chosen. Once any
            // fresh fix is taken, bestAccuracy is below MAX_VALUE, so older fixes are skipped. A
            // time exactly equal to minTime matches neither branch.
            if (time > minTime && accuracy < bestAccuracy) {
                bestLocation = location
                bestAccuracy = accuracy
                bestTime = time
            } else if (time < minTime &&
                bestAccuracy == Float.MAX_VALUE && time > bestTime
            ) {
                bestLocation = location
                bestTime = time
            }
        }

        // Freshness is judged from bestTime, which holds the time of the chosen location.
        return if (bestLocation != null) BestLastKnownLocation(bestLocation, bestTime > minTime) else null
    }

    /**
     * Bundles the callbacks and message for a permission request that is still waiting for its
     * result.
     */
    data class PermissionResultHandler(
        val onSuccess: () -> Unit,
        val onFailure: () -> Unit = {},
        val noPermissionMessage: Int? = null
    )
}
