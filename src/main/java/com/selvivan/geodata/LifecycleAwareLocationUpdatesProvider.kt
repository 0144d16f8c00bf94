/*
 * Wraps a LocationUpdatesProvider so that single-fix requests and last-known lookups reach the
 * location manager only while the given lifecycle is at least RESUMED. Otherwise they answer null
 * at once. Each single request registers this object as a lifecycle observer. On pause it stops
 * every update of the inner provider and unregisters itself, so a request still pending at that
 * point is dropped without a callback.
 */
package com.selvivan.geodata

import android.content.Context
import android.location.Location
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.selvivan.common.Logging

class LifecycleAwareLocationUpdatesProvider(context: Context, private val lifecycle: Lifecycle) :
    DefaultLifecycleObserver, Logging {
    private val provider = LocationUpdatesProvider(context)
    fun requestSingleLocation(provider: String, handler: (Location?) -> Unit) {
        // Registration happens before the state check, so the pause hook is in place even when
        // this call answers null.
        lifecycle.addObserver(this)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            this.provider.requestSingleLocation(provider) {
                handler(it)
            }
        } else {
            handler(null)
        }
    }

    fun allProviders(): List<String> = provider.locationManager.allProviders

    fun getLastKnownPosition(provider: String): Location? {
        return if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            this.provider.locationManager.getLastKnownLocation(provider)
        } else {
            null
        }
    }

    /**
     * Stopping the inner provider cancels a pending single-fix timeout and removes its listener,
     * so that request's handler is not called.
     */
    override fun onPause(owner: LifecycleOwner) {
        provider.removeAllLocationListenerUpdates()
        lifecycle.removeObserver(this)
    }
}
