/*
 * Action for the navigation drawer fragment: opens FeedbackActivity from its base context.
 */
package com.selvivan.common.ui

internal object OpenFeedback : (NavigationDrawerFragment) -> Unit {

    override fun invoke(fragment: NavigationDrawerFragment) {
        FeedbackActivity.show(fragment.baseContext())
    }
}
