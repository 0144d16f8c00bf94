/*
 * Supplies empty default bodies for the status and provider callbacks, so implementers only need
 * to handle location updates.
 */
package com.selvivan.geodata

import android.location.LocationListener
import android.os.Bundle

interface BaseLocationListener : LocationListener {
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }
}
