/*
 * A square list cell that shows a tour's photo behind a loading view until the bitmap is ready.
 * setTour resets the visible state, sets the padding, stores the tour and, after a short delay,
 * loads the image in the activity's lifecycle scope. Because the cell can be rebound while
 * loading, each async step checks tourStillTheSame before touching views. Once the image is shown,
 * either a text overlay or a plain tinted overlay appears, depending on appVariant.
 */
package com.selvivan.tour.ui.lists

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import com.selvivan.R
import com.selvivan.common.DateUtil
import com.selvivan.common.DrawableUtil
import com.selvivan.common.ui.BaseViewGroup
import com.selvivan.databinding.TourImageListItemBinding
import com.selvivan.geodata.GeoPoint
import com.selvivan.tour.Tour
import com.selvivan.tour.ui.TourLikesView
import com.selvivan.tour.ui.details.TourDetailsActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class TourImageListItem(context: Context) : RelativeLayout(context, null), BaseViewGroup {
    var tour: Tour? = null
    private val binding = TourImageListItemBinding.inflate(inflater, this)
    private val padding = dipToPixels(1).roundToInt()

    init {
        binding.loadingImage.setImageDrawable(DrawableUtil.tintDrawable(resources, R.color.icon_light, R.drawable.ic_photo_white_36dp))
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Reads the tour field at click time, so the click follows rebinding; nothing opens while
        // tour is null.
        binding.overlay.setOnClickListener { tour?.let { TourDetailsActivity.show(it.id, context) } }
    }

    override fun viewGroup(): ViewGroup = this

    fun setTour(tour: Tour, currentLocation: GeoPoint?, left: Boolean, right: Boolean) {
        binding.imageView.visibility = GONE
        binding.loadingView.visibility = VISIBLE
        binding.overlay.visibility = GONE

        // Outer edges lose horizontal padding: left=true, right=false gives 0 on the left and 1dp
        // on the right.
        setPadding(if (left) 0 else padding, padding, if (right) 0 else padding, padding)

        this.tour = tour
        activity().lifecycleScope.launch {
            // If setTour runs again with another tour within this delay, the earlier launch sees a
            // different id and loads nothing, so quickly scrolled-past cells skip loading.
            delay(100)
            if (tourStillTheSame(tour)) loadImageAndSetTourDetails(tour, currentLocation)
        }
    }

    private suspend fun loadImageAndSetTourDetails(tour: Tour, currentLocation: GeoPoint?) {
        // Prefers quadraticDouble and falls back to quadraticMiddle; with neither, or a null
        // bitmap, the loading view stays visible.
        val image = (tour.photo.quadraticDouble ?: tour.photo.quadraticMiddle ?: return).loadAsBitmap(tour.id, context)
        image ?: return
        setTourDetailsAndBitmap(tour, image, currentLocation)
    }

    private fun setTourDetailsAndBitmap(tour: Tour, image: Bitmap, currentLocation: GeoPoint?) {
        // Loading suspends, so the cell may have been rebound in the meantime.
        if (tourStillTheSame(tour)) {
            binding.imageView.setImageBitmap(image)
            binding.imageView.visibility = VISIBLE
            binding.loadingView.visibility = GONE
            if (appVariant.showGuideImageOverlay) initOverlayElements(tour, currentLocation) else initWithoutOverlayElements()
            binding.overlay.visibility = VISIBLE
        }
    }

    private fun initWithoutOverlayElements() {
        binding.title.visibility = GONE
        binding.distance.visibility = GONE
        binding.city.visibility = GONE
        binding.likes.visibility = GONE
        binding.price.visibility = GONE
        binding.language.visibility = GONE
        binding.overlay.setBackgroundResource(R.drawable.accent_color_translucent_button)
    }

    private fun initOverlayElements(tour: Tour, currentLocation: GeoPoint?) {
        binding.title.text = tour.title
        // Shows the distance from the tour's bounds centre when a location is known, otherwise its
        // creation date.
        binding.distance.text = if (currentLocation == null) DateUtil.formatDateOnly(tour.created) else Tour.readableLength(tour.bounds().center().distanceInMetersTo(currentLocation))
        binding.city.text = tour.city()
        binding.likes.setTour(tour, R.color.light_text, R.color.icon_light, true)
        binding.price.text = tour.priceText(baseContext())

        if (tour.shouldLanguageBeDisplayedInLists()) {
            binding.language.visibility = VISIBLE
            binding.language.text = tour.readableLanguage()
        } else {
            binding.language.visibility = GONE
        }
    }

    // Keeps the item square by matching its height to the measured width
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // The check ends the cycle once height equals width; the post defers requestLayout until
        // after this measure pass.
        if (layoutParams.height != width) {
            layoutParams.height = width
            post { requestLayout() }
        }
    }

    /**
     * Compares ids, so another Tour instance with the same id counts as the same tour.
     */
    private fun tourStillTheSame(tour: Tour) = this.tour?.id == tour.id
}
