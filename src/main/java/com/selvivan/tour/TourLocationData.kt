package com.selvivan.tour

import com.selvivan.geodata.GeoRect

/**
 * Data about the location of a [Tour].
 */
data class TourLocationData(

    /** City or area name of the location where the tour happens */
    val city: String,

    /** ISO 3166-1 alpha-2 two-letter country code that identifies the country where the tour takes place. */
    val countryCode: String,

    /** Geographical coordinates that bound the area where the tour takes place. */
    val bounds: GeoRect,

    /** Length of the tour in meters. */
    val lengthInMeters: Long

) {

}
