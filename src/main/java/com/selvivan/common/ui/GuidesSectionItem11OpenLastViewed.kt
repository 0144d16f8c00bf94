package com.selvivan.common.ui

import com.selvivan.tour.ui.lists.ListType
import com.selvivan.tour.ui.lists.TourListActivity

import kotlin.jvm.internal.Lambda

/**
 * Opens the tour list filtered to recently viewed tours from the fragment's activity.
 */
internal object GuidesSectionItem11OpenLastViewed : Lambda<Unit>(1), Function1<NavigationDrawerFragment, Unit> {

    override fun invoke(it: NavigationDrawerFragment) {
        TourListActivity.show(it.activity(), ListType.LAST_VIEWED)
    }
}
