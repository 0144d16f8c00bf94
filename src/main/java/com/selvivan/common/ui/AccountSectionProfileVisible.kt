/*
 * Shows the profile entry under the same condition as logout: login allowed and login data
 * complete.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

internal object AccountSectionProfileVisible : (DrawerState) -> Boolean {

    override fun invoke(drawerState: DrawerState): Boolean {
        return drawerState.appVariant.loginAllowed && drawerState.loginData.isComplete()
    }
}
