/*
 * Immutable list parameters: only listType is required. Location and query default to null, while
 * radius and sort order default to their own defaults.
 */
package com.selvivan.tour.ui.lists

import com.selvivan.tour.NearToursListRadius
import com.selvivan.tour.TourListSortOrder

data class TourListSettings(
        val listType: ListType,
        val referenceLocation: ReferenceLocation? = null,
        val radius: NearToursListRadius = NearToursListRadius.default,
        val sortOrder: TourListSortOrder = TourListSortOrder.default,
        val query: String? = null
)
