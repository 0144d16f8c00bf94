/*
 * Choices for what follows a finished station, each with a string form.
 */
package com.selvivan.tour

enum class StationFinishedAction(val asString: String) {
    ASK("ask"), SHOW_NEXT_STATION_ON_MAP("showNextStationOnMap"), SHOW_NEXT_STATION_DETAILS("showNextStationDetails")
}
