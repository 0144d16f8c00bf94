/*
 * Predicate that returns the app variant's flag for showing the info section in navigation.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

object ShowInfoSection : (DrawerState) -> Boolean {
    override fun invoke(drawerState: DrawerState): Boolean {
        return drawerState.appVariant.showInfoSectionInNavigation
    }
}
