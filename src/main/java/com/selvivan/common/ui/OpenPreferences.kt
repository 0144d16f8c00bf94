/*
 * Action for the navigation drawer fragment: opens PreferencesActivity from its base context.
 */
package com.selvivan.common.ui

internal object OpenPreferences : (NavigationDrawerFragment) -> Unit {

    override fun invoke(fragment: NavigationDrawerFragment) {
        PreferencesActivity.show(fragment.baseContext())
    }
}
