// Stand-in for Mapbox Maps SDK v10 (not served here): the style property values that the app
// uses (icon anchor, line join).
package com.mapbox.maps.extension.style.layers.properties.generated

/**
 * Only two of Mapbox's nine icon anchors are defined here.
 */
enum class IconAnchor(val value: String) {
    CENTER("center"),
    BOTTOM("bottom"),
}

enum class LineJoin(val value: String) {
    BEVEL("bevel"),
    ROUND("round"),
    MITER("miter"),
}
