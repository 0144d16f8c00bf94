/*
 * Predicate that negates the app variant's only-all-guides flag, making it the inverse of
 * ShowOnlyAllGuides.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

object NotOnlyAllGuides : (DrawerState) -> Boolean {
    override fun invoke(drawerState: DrawerState): Boolean {
        return !drawerState.appVariant.showOnlyAllGuides
    }
}
