/*
 * Decides from the app variant's loginAllowed flag alone whether the drawer state permits login.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

internal object AccountSectionLoginAllowed : (DrawerState) -> Boolean {

    override fun invoke(drawerState: DrawerState): Boolean {
        return drawerState.appVariant.loginAllowed
    }
}
