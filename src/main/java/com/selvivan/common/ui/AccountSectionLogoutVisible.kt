/*
 * Shows logout only when login is allowed and login data is complete, complementing the login
 * entry.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

internal object AccountSectionLogoutVisible : (DrawerState) -> Boolean {

    override fun invoke(drawerState: DrawerState): Boolean {
        return drawerState.appVariant.loginAllowed && drawerState.loginData.isComplete()
    }
}
