package com.selvivan.common.ui

import kotlin.jvm.internal.Lambda

/**
 * Sharing is handled by the base activity, which picks between tour and app.
 */
internal object ActionsSectionItem9Share : Lambda<Unit>(1), Function1<NavigationDrawerFragment, Unit> {

    override fun invoke(it: NavigationDrawerFragment) {
        it.baseActivity().shareTourOrApp()
    }
}
