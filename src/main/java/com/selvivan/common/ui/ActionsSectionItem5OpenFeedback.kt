package com.selvivan.common.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Launched from the base context rather than the activity, like preferences.
 */
private object ActionsSectionItem5OpenFeedback : Lambda<Unit>(1), Function1<NavigationDrawerFragment, Unit> {

    override fun invoke(it: NavigationDrawerFragment) {
        FeedbackActivity.show(it.baseContext())
    }
}
