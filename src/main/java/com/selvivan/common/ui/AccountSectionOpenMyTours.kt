package com.selvivan.common.ui

import com.selvivan.tour.ui.lists.ListType
import com.selvivan.tour.ui.lists.TourListActivity

import kotlin.jvm.internal.Lambda

/**
 * Opens the tour list filtered to the user's own tours, launched from the fragment's activity.
 */
internal object AccountSectionOpenMyTours : Lambda<Unit>(1), Function1<NavigationDrawerFragment, Unit> {

    override fun invoke(it: NavigationDrawerFragment) {
        TourListActivity.show(it.activity(), ListType.MY_TOURS)
    }
}
