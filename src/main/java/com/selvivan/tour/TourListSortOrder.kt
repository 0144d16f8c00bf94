/*
 * Sort orders for tour lists, each tied to a string resource for its label; Popularity is the
 * default.
 */
package com.selvivan.tour

import androidx.annotation.StringRes
import com.selvivan.R

enum class TourListSortOrder(@StringRes val messageKey: Int) {
    Popularity(R.string.nearby_guides_sorting_popularity), Newest(R.string.nearby_guides_sorting_newest),
    Distance(R.string.nearby_guides_sorting_distance);

    companion object {
        val default = Popularity
    }
}
