/*
 * Title provider that resolves the string resource id given at construction through the drawer
 * state's resources.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

class TitleLookup(private val titleKey: Int) : (DrawerState) -> String {
    override fun invoke(drawerState: DrawerState): String {
        return drawerState.resources.getString(titleKey)
    }
}
