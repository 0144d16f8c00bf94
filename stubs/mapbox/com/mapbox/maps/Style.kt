// Stand-in for Mapbox Maps SDK v10 (not served here): Style, the loaded map style. It keeps the
// images added to it and the locale its labels were localized to.
package com.mapbox.maps

import android.graphics.Bitmap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class Style internal constructor(val styleURI: String) {

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    var isStyleLoaded: Boolean = false
        internal set

    private val imagesById = ConcurrentHashMap<String, Bitmap>()

    /** Images added with addImage, by id (for tests). */
    val images: Map<String, Bitmap> get() = imagesById.toMap()

    /** The locale set by localizeLabels, or null (for tests). */
    var labelsLocale: Locale? = null
        internal set

    fun addImage(imageId: String, image: Bitmap) {
        imagesById[imageId] = image
    }

    fun hasStyleImage(imageId: String): Boolean = imagesById.containsKey(imageId)
}
