/*
 * Predicate that returns the app variant's only-all-guides flag; NotOnlyAllGuides is its exact
 * negation.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

object ShowOnlyAllGuides : (DrawerState) -> Boolean {
    override fun invoke(drawerState: DrawerState): Boolean {
        return drawerState.appVariant.showOnlyAllGuides
    }
}
