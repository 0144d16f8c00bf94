package com.selvivan.common.ui

object OpenWebsite : (NavigationDrawerFragment) -> Unit {
    override fun invoke(fragment: NavigationDrawerFragment) {
        // The scheme is prepended here, so websiteLink is expected to hold only host and path.
        fragment.showBrowser("https://" + fragment.appVariant.websiteLink)
    }
}
