/*
 * Returns the four drawer sections, guides, account, actions and info, in that order, as a new
 * read-only list on each call.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerSectionWithItems

internal object AllSectionsProvider : () -> List<DrawerSectionWithItems> {

    override fun invoke(): List<DrawerSectionWithItems> {
        return listOf(
            NavigationDrawerFragment.guidesSection,
            NavigationDrawerFragment.accountSection,
            NavigationDrawerFragment.actionsSection,
            NavigationDrawerFragment.infoSection
        )
    }
}
