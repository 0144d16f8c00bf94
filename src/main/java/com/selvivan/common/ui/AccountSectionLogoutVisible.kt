package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

import kotlin.jvm.internal.Lambda

/**
 * Logout shows only for a complete login in a variant that allows login; exactly complementary to
 * the login entry.
 */
internal object AccountSectionLogoutVisible : Lambda<Boolean>(1), Function1<DrawerState, Boolean> {

    override fun invoke(it: DrawerState): Boolean {
        return it.appVariant.loginAllowed && it.loginData.isComplete()
    }
}
