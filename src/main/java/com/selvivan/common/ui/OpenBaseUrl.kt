/*
 * Action that opens the fragment's server data base URL in a browser.
 */
package com.selvivan.common.ui

object OpenBaseUrl : (NavigationDrawerFragment) -> Unit {
    override fun invoke(fragment: NavigationDrawerFragment) {
        fragment.showBrowser(fragment.serverData.baseUrl)
    }
}
