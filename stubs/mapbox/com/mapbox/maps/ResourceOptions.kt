// Stand-in for Mapbox Maps SDK v10 (not served here): ResourceOptions, ResourceOptionsManager
// (the process-wide default access token) and MapInitOptions.getDefaultResourceOptions.
package com.mapbox.maps

import android.content.Context

data class ResourceOptions(val accessToken: String)

class ResourceOptionsManager private constructor(val resourceOptions: ResourceOptions) {
    companion object {
        @Volatile private var default: ResourceOptionsManager? = null

        /** The default manager; a token given here becomes the default token. */
        @JvmStatic
        @JvmOverloads
        fun getDefault(context: Context, defaultToken: String? = null): ResourceOptionsManager = synchronized(this) {
            val current = default
            if (current == null || (defaultToken != null && defaultToken != current.resourceOptions.accessToken)) {
                // A call without a token reads none from app resources, unlike Mapbox.
                ResourceOptionsManager(ResourceOptions(defaultToken ?: current?.resourceOptions?.accessToken ?: ""))
                    .also { default = it }
            } else {
                current
            }
        }
    }
}

class MapInitOptions private constructor() {
    companion object {
        @JvmStatic
        fun getDefaultResourceOptions(context: Context): ResourceOptions =
            ResourceOptionsManager.getDefault(context).resourceOptions
    }
}
