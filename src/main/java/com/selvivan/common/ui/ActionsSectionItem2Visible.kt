package com.selvivan.common.ui

import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Always shown, whatever the drawer state.
 */
private object ActionsSectionItem2Visible : Lambda<Boolean>(1), Function1<DrawerState, Boolean> {

    override fun invoke(it: DrawerState): Boolean {
        return true
    }
}
