package com.selvivan.common.ui

import kotlin.jvm.internal.Lambda

/**
 * Launched from the base context rather than the activity, unlike the tour list entries.
 */
internal object ActionsSectionItem3OpenPreferences : Lambda<Unit>(1), Function1<NavigationDrawerFragment, Unit> {

    override fun invoke(it: NavigationDrawerFragment) {
        PreferencesActivity.show(it.baseContext())
    }
}
