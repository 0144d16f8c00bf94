/*
 * Action for the navigation drawer fragment: asks the fragment to show its rate-app dialog.
 */
package com.selvivan.common.ui

internal object ShowRateAppDialog : (NavigationDrawerFragment) -> Unit {

    override fun invoke(fragment: NavigationDrawerFragment) {
        fragment.showRateAppDialog()
    }
}
