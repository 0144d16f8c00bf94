/*
 * Exposes a Mapbox access token as a shared value.
 */
package com.selvivan.map

import com.selvivan.common.Logging

object MapUtil : Logging {
    val mapboxAccessToken = "YOUR_MAPBOX_ACCESS_TOKEN"
}
