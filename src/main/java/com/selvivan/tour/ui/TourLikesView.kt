/*
 * Shows a tour's like count next to a heart icon, using the active heart when the user has liked
 * the tour. The view hides itself when the app variant does not show likes. setTour fills the
 * view, and the two heart drawables are tinted lazily on first use.
 */
package com.selvivan.tour.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.ColorRes
import com.selvivan.R
import com.selvivan.common.DrawableUtil
import com.selvivan.common.ui.BaseViewGroup
import com.selvivan.databinding.TourLikesViewBinding
import com.selvivan.tour.Tour

class TourLikesView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), BaseViewGroup {

    private val binding = TourLikesViewBinding.inflate(inflater, this)

    private var inactiveHeartColor = R.color.heart_inactive

    override fun viewGroup(): ViewGroup = this

    fun setTour(
        tour: Tour,
        @ColorRes textColor: Int = R.color.lighter_text,
        @ColorRes inactiveHeartColor: Int? = null,
        textShadow: Boolean = false,
        alsoDisplayIfNoLikes: Boolean = false,
    ) {
        // With alsoDisplayIfNoLikes false and zero likes the view is gone; passing true shows "0"
        // instead.
        if (!appVariant.showLikes || (!alsoDisplayIfNoLikes && tour.numberOfLikes == 0)) {
            visibility = GONE
            return
        }

        visibility = VISIBLE

        // A null argument keeps the previously stored colour rather than resetting it.
        if (inactiveHeartColor != null) {
            this.inactiveHeartColor = inactiveHeartColor
        }

        binding.numberOfLikes.text = "${tour.numberOfLikes}"
        binding.numberOfLikes.setTextColor(resolveColor(textColor))

        if (textShadow) {
            binding.numberOfLikes.setShadowLayer(1f, 1f, 1f, resolveColor(R.color.text_shadow))
        }

        val heart = if (tour.isLikedByUser) heartActive else heartInactive
        binding.heart.setImageDrawable(heart)
    }

    /**
     * The lazy value is computed once, so a different inactiveHeartColor passed after the first
     * inactive heart is shown has no effect.
     */
    private val heartInactive by lazy {
        DrawableUtil.tintDrawable(resources, inactiveHeartColor, R.drawable.heart_white_18dp)
    }

    private val heartActive by lazy {
        DrawableUtil.tintDrawable(resources, R.color.heart_active, R.drawable.heart_white_18dp)
    }
}
