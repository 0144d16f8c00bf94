/*
 * Main activity that shows a text logo in the action bar and supplies a home header above the tour
 * image list.
 */
package com.selvivan.geophon

import android.view.View
import com.selvivan.R
import com.selvivan.common.ui.BaseMainActivityWithGuideList

class GeophonMainActivity : BaseMainActivityWithGuideList() {
    override fun configureActionBar() {
        showLogoInActionBar(R.drawable.logo_text_white_green)
    }

    /**
     * A custom getter, so every read builds a new header view.
     */
    override val tourImageListHeaderView: View get() = GeophonHomeHeaderView(this)
}
