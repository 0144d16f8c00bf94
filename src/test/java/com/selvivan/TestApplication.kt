package com.selvivan

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.preference.PreferenceManager
import com.facebook.FacebookSdk
import com.selvivan.common.GMApplication
import com.selvivan.common.PreferencesStore
import com.selvivan.stubserver.ApiServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * The app as the tests and the start run it: before GMApplication starts, its stored server
 * setting points at the API replacement from stubs/, running on loopback.
 */
class TestApplication : GMApplication() {
    override fun onCreate() {
        // A new application per test, so a new preferences store too (it is a process-wide singleton).
        ReflectionHelpers.setStaticField(PreferencesStore::class.java, "instance", null)
        // commit writes synchronously, so both values are in place before super.onCreate reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putBoolean("useMainServer", false)
            .putString("alternativeServer", server.address())
            .commit()
        // On a phone the SDK's own content provider initialises it; Robolectric starts no providers.
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
        // no app-event logging or advertising-id look-ups towards Google Play services from tests
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.setAdvertiserIDCollectionEnabled(false)
        // Last, after the preferences and the SDK are set up.
        super.onCreate()
    }

    companion object {
        /**
         * Started on first access and shared by every test in the JVM, as well as by onCreate.
         */
        val server: ApiServer by lazy { ApiServer.start() }

        /** Grants location and puts the device at the given point, for GPS and network alike. */
        fun setDeviceLocation(context: Context, lat: Double, lng: Double) {
            // Needs the application context to be an Application.
            shadowOf(context.applicationContext as android.app.Application)
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            val manager = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                // Each provider is enabled before its fix is set, so the app gets the same point
                // whichever it asks.
                manager.setProviderEnabled(provider, true)
                manager.simulateLocation(Location(provider).apply {
                    latitude = lat
                    longitude = lng
                    accuracy = 5f
                    // Current times on both clocks, so the fix reads as new.
                    time = System.currentTimeMillis()
                    elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
                })
            }
        }
    }
}
