/*
 * A spinner with a caption that acts as loading, error or idle state. setText shows both the
 * spinner and the text, showError hides the spinner, and removeError restores a spinner with no
 * text.
 */
package com.selvivan.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.selvivan.databinding.LoadingViewCompBinding

class LoadingView(context: Context, attrs: AttributeSet)
    : BaseRelativeLayout(context, attrs) {

    /**
     * Inflating with this as parent attaches the layout's children to this view.
     */
    val binding = LoadingViewCompBinding.inflate(inflater, this)

    fun setText(text: String) {

        binding.spinner.visibility = View.VISIBLE
        binding.text.visibility = View.VISIBLE
        binding.text.text = text
    }

    fun showError(text: String) {

        binding.spinner.visibility = View.GONE
        binding.text.visibility = View.VISIBLE
        binding.text.text = text
    }

    fun removeError() {

        binding.text.text = ""
        binding.text.visibility = View.GONE
        binding.spinner.visibility = View.VISIBLE
    }

    fun showTextAtBottom() {

        // The cast requires the text's parent to be a RelativeLayout.
        val textParams = binding.text.layoutParams as RelativeLayout.LayoutParams
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // 30 dp is converted to whole pixels.
        textParams.bottomMargin = dipToFullPixels(30)
    }
}
