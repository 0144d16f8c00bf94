package com.selvivan.common.ui

import kotlin.jvm.internal.Lambda

/**
 * Delegates to the fragment, which owns the logout steps.
 */
internal object AccountSectionLogout : Lambda<Unit>(1), Function1<NavigationDrawerFragment, Unit> {

    override fun invoke(it: NavigationDrawerFragment) {
        it.logout()
    }
}
