/*
 * Action that delegates to the fragment's near-guides list display.
 */
package com.selvivan.common.ui

object ShowNearGuidesAsList : (NavigationDrawerFragment) -> Unit {
    override fun invoke(fragment: NavigationDrawerFragment) {
        fragment.showNearGuidesAsList()
    }
}
