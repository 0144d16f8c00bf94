/*
 * Shows the login entry only when the variant allows login and login data is incomplete.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

internal object AccountSectionLoginVisible : (DrawerState) -> Boolean {

    override fun invoke(drawerState: DrawerState): Boolean {
        return drawerState.appVariant.loginAllowed && !drawerState.loginData.isComplete()
    }
}
