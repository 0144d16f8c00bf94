/*
 * Action for the navigation drawer fragment: calls shareTourOrApp on its base activity.
 */
package com.selvivan.common.ui

internal object ShareTourOrApp : (NavigationDrawerFragment) -> Unit {

    override fun invoke(fragment: NavigationDrawerFragment) {
        fragment.baseActivity().shareTourOrApp()
    }
}
