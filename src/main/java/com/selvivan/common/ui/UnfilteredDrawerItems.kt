/*
 * Flattens every section of allSections into one list of drawer entries, kept in iteration order
 * and with no filtering.
 */
package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerEntry

object UnfilteredDrawerItems : () -> List<DrawerEntry> {
    override operator fun invoke(): List<DrawerEntry> {
        return NavigationDrawerFragment.allSections.flatMap {
            it.toList()
        }
    }
}
