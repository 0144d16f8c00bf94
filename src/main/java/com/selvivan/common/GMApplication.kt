/*
 * Application entry point that, on process start, moves any offline map database to the newer
 * Mapbox location, registers the Mapbox access token as default resource options, and starts
 * purchase handling and paid-tour synchronization.
 */
package com.selvivan.common

import android.app.Application

import com.selvivan.map.MapUtil
import com.selvivan.purchase.PaidToursSynchronizer
import com.selvivan.purchase.PendingPurchasesHandler
import com.mapbox.maps.ResourceOptionsManager

import java.io.File

open class GMApplication : Application(), Logging {
    override fun onCreate() {
        super.onCreate()
        migrateOfflineCache()
        ResourceOptionsManager.getDefault(applicationContext, MapUtil.mapboxAccessToken)

        PendingPurchasesHandler(this)
        PaidToursSynchronizer(this).synchronize()
    }

    // moves the old offline map database to the location used by MapBox v10
    private fun migrateOfflineCache() {
        // Only acts when filesDir/mbgl-offline.db exists, renaming it to
        // filesDir/.mapbox/map_data/map_data.db after creating that folder.
        val filesDir = applicationContext.filesDir.absolutePath
        val newPath = "$filesDir/.mapbox/map_data"
        val oldFile = File("$filesDir/mbgl-offline.db")
        val newFile = File("$newPath/map_data.db")
        if (oldFile.exists()) {
            try {
                File(newPath).mkdirs()
                // renameTo reports failure by returning false, which is only logged; thrown
                // exceptions are caught too, so onCreate continues either way.
                if (oldFile.renameTo(newFile)) {
                    logInfo ("MapBox v10 cache directory created successfully")
                } else {
                    logError("Moving the MapBox cache directory did not succeed.")
                }
            } catch (e: Exception) {
                logError("Moving MapBox cache directory failed: ${e.message}", e)
            }
        }
    }
}
