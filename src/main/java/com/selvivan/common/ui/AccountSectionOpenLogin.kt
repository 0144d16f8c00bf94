package com.selvivan.common.ui

import com.selvivan.user.ui.LoginActivity

import kotlin.jvm.internal.Lambda

/**
 * Opens the login screen from the hosting activity of the drawer fragment.
 */
internal object AccountSectionOpenLogin : Lambda<Unit>(1), Function1<NavigationDrawerFragment, Unit> {

    override fun invoke(it: NavigationDrawerFragment) {
        LoginActivity.show(it.activity())
    }
}
