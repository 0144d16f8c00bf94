/*
 * Predicate that is true when the drawer state's app variant has a non-null website link.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

object HasWebsiteLink : (DrawerState) -> Boolean {
    override fun invoke(drawerState: DrawerState): Boolean {
        return (drawerState.appVariant.websiteLink != null)
    }
}
