/*
 * Action that opens the website page keyed "faq", titled by the common_faq string resource.
 */
package com.selvivan.common.ui

import com.selvivan.R

object OpenFaq : (NavigationDrawerFragment) -> Unit {
    override fun invoke(fragment: NavigationDrawerFragment) {
        AppInfoActivity.showWebsitePage(fragment.activity(), "faq",
                fragment.msg(R.string.common_faq))
    }
}
