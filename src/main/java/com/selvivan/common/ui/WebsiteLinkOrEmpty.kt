/*
 * Returns the app variant's website link, or an empty string when the link is null.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

object WebsiteLinkOrEmpty : (DrawerState) -> String {
    override fun invoke(drawerState: DrawerState): String {
        return drawerState.appVariant.websiteLink ?: ""
    }
}
