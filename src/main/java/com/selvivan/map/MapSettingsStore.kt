/*
 * Saves the last map center and zoom as floats in the private mapData SharedPreferences and reads
 * them back. Reads fall back to the app variant's default location and zoom.
 */
package com.selvivan.map

import android.content.Context
import android.content.SharedPreferences
import com.selvivan.common.AppVariant
import com.selvivan.common.BasePreferencesStore
import com.selvivan.geodata.GeoPoint

/*
 * Stores map-related data: Last Location
 */
class MapSettingsStore(context: Context) : BasePreferencesStore(context) {

    companion object {
        private const val SHARED_PREFERENCES_FILE = "mapData"
        private const val LAT_PARAMETER = "latitude"
        private const val LNG_PARAMETER = "longitude"
        private const val ZOOM_PARAMETER = "zoom"
    }

    override val prefs: SharedPreferences =
        context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE)

    //====================================================================================
    // Last location

    public val lastLocationAndZoom: MapCenterAndZoom get() {
        val variant = AppVariant.create(context)
        // Only the two coordinates decide; coordinates without a zoom use the default zoom, and a
        // zoom without coordinates is ignored.
        if (!prefs.contains(LAT_PARAMETER) || !prefs.contains(LNG_PARAMETER)) {
            return MapCenterAndZoom(variant.defaultLocation, variant.defaultZoom)
        }
        // SharedPreferences.getFloat throws ClassCastException when a key holds another type; the
        // catch turns that, or any other failure, into the defaults.
        return try {
            // Values round-trip through Float, keeping about seven significant digits, so a
            // latitude of 48.1371079 comes back roughly as 48.13711.
            val lat = prefs.getFloat(LAT_PARAMETER, variant.defaultLocation.lat.toFloat()).toDouble()
            val lng = prefs.getFloat(LNG_PARAMETER, variant.defaultLocation.lng.toFloat()).toDouble()
            val zoom = prefs.getFloat(ZOOM_PARAMETER, variant.defaultZoom.toFloat()).toDouble()
            MapCenterAndZoom(GeoPoint(lat, lng), zoom)
        } catch (t: Throwable) {
            MapCenterAndZoom(variant.defaultLocation, variant.defaultZoom)
        }
    }

    public fun setLastLocationAndZoom(locAndZoom: MapCenterAndZoom) {
        // Writes all three values through the base store's edit helper, the same keys the getter
        // reads.
        edit { editor ->
            editor.putFloat(LAT_PARAMETER, locAndZoom.center.lat.toFloat())
            editor.putFloat(LNG_PARAMETER, locAndZoom.center.lng.toFloat())
            editor.putFloat(ZOOM_PARAMETER, locAndZoom.zoom.toFloat())
        }
    }
}
