/*
 * Maps each reference point for nearby-guide searches to two localized text builders: a short
 * phrase saying where distances are measured from, and a list header. Both builders read their
 * strings from the Resources passed in.
 */
package com.selvivan.tour.ui.lists

import android.content.res.Resources
import com.selvivan.R

/**
 * Both lambdas take the same place and resources, but only CITY and OTHER_GUIDE use place.
 */
enum class NearGuidesReferencePoint(
    val fromWhereText: (place: String?, resources: Resources) -> String,
    val nearToursHeaderText: (place: String?, resources: Resources) -> String,
) {
    /**
     * CURRENT_LOCATION and MAP_CENTER return fixed strings whatever place holds, null included.
     */
    CURRENT_LOCATION(
        fromWhereText = { _, resources ->
            resources.getString(R.string.nearby_guides_from_here)
        },
        nearToursHeaderText = { _, resources ->
            resources.getString(R.string.nearby_guides_from_current_position)
        }),
    MAP_CENTER(
        fromWhereText = { _, resources ->
            resources.getString(R.string.station_from_map_center)
        },
        nearToursHeaderText = { _, resources ->
            resources.getString(R.string.nearby_guides_from_map_center)
        }),
    /**
     * Here place is passed unchanged as the format argument of getString, even when null.
     */
    CITY(
        fromWhereText = { place, resources ->
            resources.getString(R.string.station_from_city, place)
        },
        nearToursHeaderText = { place, resources ->
            resources.getString(R.string.nearby_guides_from_city, place)
        }),
    OTHER_GUIDE(
        fromWhereText = { place, resources ->
            resources.getString(R.string.station_from_other_guide, place)
        },
        nearToursHeaderText = { place, resources ->
            resources.getString(R.string.nearby_guides_from_other_guide, place)
        })
}
