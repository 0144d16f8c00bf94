// Stand-in for Mapbox Maps SDK v10 (not served here): the data of a map-loaded event.
package com.mapbox.maps.extension.observable.eventdata

data class MapLoadedEventData(val begin: Long, val end: Long? = null)
