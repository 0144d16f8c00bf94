/*
 * A vertical LinearLayout header whose content comes from a layout resource inflated at
 * construction; viewGroup returns this view for BaseViewGroup.
 */
package com.selvivan.geophon

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.selvivan.R
import com.selvivan.common.ui.BaseViewGroup

class GeophonHomeHeaderView(context: Context): LinearLayout(context), BaseViewGroup {
    init {
        inflateLayout(R.layout.gp_home_header_view)
        orientation = VERTICAL
    }

    override fun viewGroup(): ViewGroup = this
}
