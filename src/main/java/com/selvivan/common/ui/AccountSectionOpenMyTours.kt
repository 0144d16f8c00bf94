/*
 * Opens the tour list in MY_TOURS mode, started from the activity the drawer fragment returns.
 */
package com.selvivan.common.ui

import com.selvivan.tour.ui.lists.ListType
import com.selvivan.tour.ui.lists.TourListActivity

internal object AccountSectionOpenMyTours : (NavigationDrawerFragment) -> Unit {

    override fun invoke(fragment: NavigationDrawerFragment) {
        TourListActivity.show(fragment.activity(), ListType.MY_TOURS)
    }
}
