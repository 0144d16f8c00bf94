/*
 * Holds a latitude extent and a longitude extent in degrees.
 */
package com.selvivan.geodata

data class GeoSpan(
    val latSpan: Double,
    val lngSpan: Double,
)
