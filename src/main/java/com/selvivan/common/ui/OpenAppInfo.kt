/*
 * Action that shows the app info screen from the fragment's activity.
 */
package com.selvivan.common.ui

object OpenAppInfo : (NavigationDrawerFragment) -> Unit {
    override fun invoke(fragment: NavigationDrawerFragment) {
        AppInfoActivity.show(fragment.activity())
    }
}
