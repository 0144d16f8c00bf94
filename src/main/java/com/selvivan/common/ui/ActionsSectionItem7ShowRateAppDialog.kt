package com.selvivan.common.ui

import kotlin.jvm.internal.Lambda

/**
 * The dialog is owned and shown by the fragment itself.
 */
internal object ActionsSectionItem7ShowRateAppDialog : Lambda<Unit>(1), Function1<NavigationDrawerFragment, Unit> {

    override fun invoke(it: NavigationDrawerFragment) {
        it.showRateAppDialog()
    }
}
