/*
 * Predicate that returns the app variant's flag for showing the about-app entry in navigation.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

object ShowAboutApp : (DrawerState) -> Boolean {
    override fun invoke(drawerState: DrawerState): Boolean {
        return drawerState.appVariant.showAboutAppInNavigation
    }
}
