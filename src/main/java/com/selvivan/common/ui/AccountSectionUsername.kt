package com.selvivan.common.ui

import com.selvivan.R
import com.selvivan.common.ui.NavigationDrawerFragment.DrawerState

import kotlin.jvm.internal.Lambda

/**
 * Header text for the account section; falls back to the section title string whenever no username
 * is present.
 */
internal object AccountSectionUsername : Lambda<String>(1), Function1<DrawerState, String> {

    override fun invoke(it: DrawerState): String {
        return it.loginData.username ?: it.resources.getString(R.string.drawer_section_account)
    }
}
