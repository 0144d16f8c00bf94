/*
 * Lets LinearLayout subclasses satisfy BaseViewGroup by returning the layout itself as its
 * ViewGroup.
 */
package com.selvivan.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

abstract class BaseLinearLayout(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs), BaseViewGroup {
    /**
     * For creation in code, with null attributes.
     */
    constructor(context: Context) : this(context, null)

    override fun viewGroup(): ViewGroup = this
}
