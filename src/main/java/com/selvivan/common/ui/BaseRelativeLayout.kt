/*
 * Provides an open RelativeLayout that satisfies BaseViewGroup by returning itself as the
 * ViewGroup.
 */
package com.selvivan.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout

/**
 * JvmOverloads produces both the (Context) and the (Context, AttributeSet) constructors.
 */
open class BaseRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs), BaseViewGroup {
    override fun viewGroup(): ViewGroup {
        return this
    }
}
