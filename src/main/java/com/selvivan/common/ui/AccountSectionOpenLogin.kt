/*
 * Opens the login screen, started from the activity the drawer fragment returns.
 */
package com.selvivan.common.ui

import com.selvivan.user.ui.LoginActivity

internal object AccountSectionOpenLogin : (NavigationDrawerFragment) -> Unit {

    override fun invoke(fragment: NavigationDrawerFragment) {
        LoginActivity.show(fragment.activity())
    }
}
