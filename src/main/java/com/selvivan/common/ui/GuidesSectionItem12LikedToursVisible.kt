package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

import kotlin.jvm.internal.Lambda

/**
 * Liked tours entry depends only on the app variant flag, not on login state.
 */
internal object GuidesSectionItem12LikedToursVisible : Lambda<Boolean>(1), Function1<DrawerState, Boolean> {

    override fun invoke(it: DrawerState): Boolean {
        return it.appVariant.showLikedTours
    }
}
