/*
 * Holds the center point that distances are measured from, plus a NearGuidesReferencePoint whose
 * text functions turn the optional locationAsString into labels. distanceText measures from an
 * item to that center and builds a Spanned from a small HTML string.
 */
package com.selvivan.tour.ui.lists

import android.content.res.Resources
import android.text.Spanned
import com.selvivan.common.HtmlParser
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.tour.Tour

/** Location that near-tour lists and distances are measured from. */
data class ReferenceLocation(
    val center: GeoPoint,
    val referencePoint: NearGuidesReferencePoint,
    val locationAsString: String? = null,
    val bounds: GeoRect? = null
) {
    /**
     * Both texts delegate to functions held by referencePoint and pass locationAsString even when
     * it is null.
     */
    fun fromWhere(resources: Resources) = referencePoint.fromWhereText.invoke(locationAsString, resources)
    fun nearToursHeaderText(resources: Resources) = referencePoint.nearToursHeaderText.invoke(locationAsString, resources)

    fun distanceText(
        itemPosition: GeoPoint,
        bigTextForDistance: Boolean,
        resources: Resources
    ): Spanned {
        val distanceInMeters = itemPosition.distanceInMetersTo(center)
        // The formatted length is bold and wrapped in big only when bigTextForDistance is set. It
        // is followed by a space and the fromWhere text.
        return HtmlParser.parse(
            "<b>"
                    + (if (bigTextForDistance) "<big>" else "")
                    + Tour.readableLength(distanceInMeters)
                    + (if (bigTextForDistance) "</big>" else "")
                    + "</b> "
                    + fromWhere(resources)
        )
    }
}
