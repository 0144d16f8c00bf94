package com.selvivan.common.ui

/** Resolves the title of a drawer section from its string resource. */
private class DrawerSectionTitleLambda(private val titleKey: Int) : (NavigationDrawerFragment.DrawerState) -> String {
    /**
     * Looks the string up on each call, so the title follows the state's current resources.
     */
    override fun invoke(it: NavigationDrawerFragment.DrawerState): String =
        it.resources.getString(titleKey)
}
