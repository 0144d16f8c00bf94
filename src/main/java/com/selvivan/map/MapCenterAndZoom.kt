/*
 * Pairs a map center with a zoom level for saving and restoring.
 */
package com.selvivan.map

import com.selvivan.geodata.GeoPoint

public data class MapCenterAndZoom(val center: GeoPoint, val zoom: Double)
