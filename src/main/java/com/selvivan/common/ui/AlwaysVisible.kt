/*
 * Predicate over the drawer state that returns true for every state.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

object AlwaysVisible : (DrawerState) -> Boolean {
    override fun invoke(drawerState: DrawerState): Boolean {
        return true
    }
}
