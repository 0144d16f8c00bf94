package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerSectionWithItems

import kotlin.jvm.internal.Lambda

/**
 * Builds the drawer's section list; list order is display order: guides, account, actions, info.
 */
internal object AllSectionsProvider : Lambda<List<DrawerSectionWithItems>>(0), Function0<List<DrawerSectionWithItems>> {

    override fun invoke(): List<DrawerSectionWithItems> {
        return listOf(
            NavigationDrawerFragment.guidesSection,
            NavigationDrawerFragment.accountSection,
            NavigationDrawerFragment.actionsSection,
            NavigationDrawerFragment.infoSection
        )
    }
}
