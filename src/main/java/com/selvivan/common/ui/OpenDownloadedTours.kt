/*
 * Action on the drawer fragment that opens the tour list from its activity with the
 * downloaded-tours list type.
 */
package com.selvivan.common.ui

import com.selvivan.tour.ui.lists.ListType
import com.selvivan.tour.ui.lists.TourListActivity

object OpenDownloadedTours : (NavigationDrawerFragment) -> Unit {
    override fun invoke(fragment: NavigationDrawerFragment) {
        TourListActivity.show(fragment.activity(), ListType.DOWNLOADED_TOURS)
    }
}
