package com.selvivan.common.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * The dialog is owned and shown by the fragment itself.
 */
private object ActionsSectionItem7ShowRateAppDialog : Lambda<Unit>(1), Function1<NavigationDrawerFragment, Unit> {

    override fun invoke(it: NavigationDrawerFragment) {
        it.showRateAppDialog()
    }
}
