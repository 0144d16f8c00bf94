// Stand-in for Mapbox Maps SDK v10 (not served here): the settings of the location component
// plugin that the app changes through updateSettings.
package com.mapbox.maps.plugin.locationcomponent.generated

/**
 * Holds only enabled; the Mapbox settings class has many more fields, such as pulsingEnabled.
 */
class LocationComponentSettings {
    var enabled: Boolean = false
}
