/*
 * Action that delegates to the fragment's own Facebook page handler.
 */
package com.selvivan.common.ui

object OpenFacebookPage : (NavigationDrawerFragment) -> Unit {
    override fun invoke(fragment: NavigationDrawerFragment) {
        fragment.showFacebookPage()
    }
}
