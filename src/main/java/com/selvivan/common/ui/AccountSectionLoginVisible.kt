package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

import kotlin.jvm.internal.Lambda

/**
 * Login entry shows only when login is allowed and the stored login data is not complete.
 */
internal object AccountSectionLoginVisible : Lambda<Boolean>(1), Function1<DrawerState, Boolean> {

    override fun invoke(it: DrawerState): Boolean {
        return it.appVariant.loginAllowed && (it.loginData.isComplete() == false)
    }
}
