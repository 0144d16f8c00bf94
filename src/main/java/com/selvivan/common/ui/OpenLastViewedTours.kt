/*
 * Action for the navigation drawer fragment: opens TourListActivity with list type LAST_VIEWED,
 * started from the fragment's activity.
 */
package com.selvivan.common.ui

import com.selvivan.tour.ui.lists.ListType
import com.selvivan.tour.ui.lists.TourListActivity

internal object OpenLastViewedTours : (NavigationDrawerFragment) -> Unit {

    override fun invoke(fragment: NavigationDrawerFragment) {
        TourListActivity.show(fragment.activity(), ListType.LAST_VIEWED)
    }
}
