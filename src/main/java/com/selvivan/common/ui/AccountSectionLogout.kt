/*
 * Account section action that delegates logout to the given drawer fragment.
 */
package com.selvivan.common.ui

internal object AccountSectionLogout : (NavigationDrawerFragment) -> Unit {

    override fun invoke(fragment: NavigationDrawerFragment) {
        fragment.logout()
    }
}
