// Stand-in for Mapbox Maps SDK v10 (not served here): the localization extension. The style keeps
// the locale (Style.labelsLocale); nothing is drawn.
package com.mapbox.maps.extension.localization

import com.mapbox.maps.Style
import java.util.Locale

/**
 * Only records the locale and ignores layerIds; Mapbox rewrites the label text.
 */
@JvmOverloads
fun Style.localizeLabels(locale: Locale, layerIds: List<String>? = null) {
    labelsLocale = locale
}
