package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

import kotlin.jvm.internal.Lambda

/**
 * Account section appears only when the app variant allows login at all.
 */
internal object AccountSectionLoginAllowed : Lambda<Boolean>(1), Function1<DrawerState, Boolean> {

    override fun invoke(it: DrawerState): Boolean {
        return it.appVariant.loginAllowed
    }
}
