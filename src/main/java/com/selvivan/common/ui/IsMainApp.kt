/*
 * Predicate that passes through the app variant's main-app flag from the drawer state.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

object IsMainApp : (DrawerState) -> Boolean {
    override fun invoke(drawerState: DrawerState): Boolean {
        return drawerState.appVariant.isMainApp
    }
}
