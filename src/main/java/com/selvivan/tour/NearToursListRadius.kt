/*
 * Chooses a radius for the near tours list from fixed kilometer steps, sized to a map area, or 30
 * km when no area is given.
 */
package com.selvivan.tour

import com.selvivan.geodata.GeoRect
import kotlin.ranges.coerceAtLeast

enum class NearToursListRadius(val kilometers: Int) {
    R5(5),
    R10(10),
    R20(20),
    R30(30),
    R50(50),
    R100(100),
    R200(200),
    R500(500),
    R1000(1000),
    R10000(10000);

    companion object {
        val default = R30
        fun fromBoundsOrDefault(bounds: GeoRect?): NearToursListRadius =
                if (bounds == null)
                    default
                else {
                    val max = bounds.exactWidthInMeters().coerceAtLeast(bounds.exactHeightInMeters())
                    val kilometers = max / 1000.0
                    // Picks the first step strictly larger than the longer side: 12,400 m is 12.4
                    // km, which gives R20. A side of exactly 10 km also gives R20, and 10,000 km
                    // or more falls back to R10000.
                    values().firstOrNull { it.kilometers > kilometers } ?: R10000
                }
    }
}
