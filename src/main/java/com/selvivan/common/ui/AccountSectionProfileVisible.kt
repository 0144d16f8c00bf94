package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

import kotlin.jvm.internal.Lambda

/**
 * Same condition as logout, so profile and logout always appear together.
 */
internal object AccountSectionProfileVisible : Lambda<Boolean>(1), Function1<DrawerState, Boolean> {

    override fun invoke(it: DrawerState): Boolean {
        return it.appVariant.loginAllowed && it.loginData.isComplete()
    }
}
