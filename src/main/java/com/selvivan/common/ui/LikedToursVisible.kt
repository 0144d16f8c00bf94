/*
 * Predicate on the drawer state: true when its app variant's showLikedTours is set, which
 * AppVariant ties to isMainApp.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

internal object LikedToursVisible : (DrawerState) -> Boolean {

    override fun invoke(drawerState: DrawerState): Boolean {
        return drawerState.appVariant.showLikedTours
    }
}
