/*
 * Shows an extra's thumbnail image, and on click passes its stored position to setBigImage.
 */
package com.selvivan.tour.ui.details

import android.content.Context
import com.selvivan.common.ui.BaseLinearLayout
import com.selvivan.databinding.TourPointThumbnailViewBinding
import com.selvivan.tour.Extra
import com.selvivan.tour.TourId

class TourPointThumbnailView(context: Context, val setBigImage: (Int) -> Unit) :
    BaseLinearLayout(context) {

    val binding = TourPointThumbnailViewBinding.inflate(inflater, this)

    /**
     * Stays null until setExtra runs, and clicks do nothing before then.
     */
    var position: Int? = null

    init {
        setOnClickListener {
            position?.let(setBigImage)
        }
    }

    fun setExtra(extra: Extra, tourId: TourId?, position: Int) {
        this.position = position
        // The image is set only when the extra has an image with a quadraticMiddle version.
        extra.image?.quadraticMiddle?.let {
            binding.thumbnailImage.setImage(it, tourId, false)
        }
    }

}
