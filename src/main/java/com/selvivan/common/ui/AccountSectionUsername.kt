/*
 * Labels the account section with the username, or the drawer_section_account string when username
 * is null.
 */
package com.selvivan.common.ui

import com.selvivan.R
import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

internal object AccountSectionUsername : (DrawerState) -> String {

    override fun invoke(drawerState: DrawerState): String {
        return drawerState.loginData.username ?: drawerState.resources.getString(R.string.drawer_section_account)
    }
}
