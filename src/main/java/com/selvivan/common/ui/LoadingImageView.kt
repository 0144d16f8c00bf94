/*
 * Shows a spinner while an ImageResource is loaded as a bitmap, then sizes and displays it, or
 * hides itself and calls a failure handler. setImage stores the sizing options and starts
 * loadImage, which launches a coroutine on the activity's lifecycle scope and drops results for
 * images that were replaced in the meantime. Sizing depends on maxWidth, which onLayout sets once
 * the view has a width; setImageViewSize does nothing while maxWidth is not positive. Detaching
 * clears the drawable, and attaching again reloads an image that had finished loading.
 */
package com.selvivan.common.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import com.selvivan.databinding.LoadingImageViewBinding
import com.selvivan.resource.ImageResource
import com.selvivan.tour.TourId
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class LoadingImageView(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs), BaseViewGroup {

    override fun viewGroup(): ViewGroup = this

    val binding = LoadingImageViewBinding.inflate(inflater, this)

    var currentImage: ImageResource? = null
    var currentBitmap: Bitmap? = null
    var restrictWidthToImageWidth = true
    var restrictHeight = false
    var currentFailureHandler: () -> Unit = {}
    var maxWidth = -1
    var useFullScreenWidth = false
    var bitmapWasLoaded = false
    var tourId: TourId? = null

    fun setImage(img: ImageResource?, tourId: TourId?, restrictWidthToImageWidth: Boolean = true,
                 useFullScreenWidth: Boolean = false, restrictHeight: Boolean = false,
                 contentDescription: Int? = null, noImageAvailableHandler: () -> Unit = {}) {
        this.restrictWidthToImageWidth = restrictWidthToImageWidth
        this.tourId = tourId
        this.useFullScreenWidth = useFullScreenWidth
        this.restrictHeight = restrictHeight
        currentFailureHandler = noImageAvailableHandler

        binding.imageView.contentDescription = contentDescription?.let { msg(it) }

        // Skips the load when the same image is already shown; a pending or failed load leaves
        // bitmapWasLoaded false, so calling again with the same image starts a new load.
        if (img != currentImage || !bitmapWasLoaded) {
            if (img == null) {
                // A null image hides the view with GONE and clears the current image and loaded
                // flag.
                removeImage(GONE)
            }
            else {
                loadImage(img, noImageAvailableHandler)
            }
        }
    }

    private fun loadImage(img: ImageResource, failureHandler: () -> Unit) {
        // Clears the old drawable before the spinner replaces it.
        recycleBitmap()

        this.currentImage = img

        showSpinner()
        setMaxWidth()
        setImageViewSize(img)

        activity().lifecycleScope.launch {
            val bitmap = img.loadAsBitmap(this@LoadingImageView.tourId, context)
            // ignore the result if another image was requested in the meantime
            if (currentImage == img) {
                if (bitmap != null) {
                    // Sizes again because onLayout may have set maxWidth after the load started.
                    setImageViewSize(img)
                    binding.imageView.setImageBitmap(bitmap)

                    bitmapWasLoaded = true
                    binding.imageView.visibility = VISIBLE
                    binding.spinner.visibility = GONE
                }
                else {
                    removeImage(GONE)
                    failureHandler()
                }
            }
        }
    }

    private fun showSpinner() {
        visibility = VISIBLE
        binding.spinner.visibility = VISIBLE
        binding.imageView.visibility = GONE
    }

    internal fun setImageViewSize(img: ImageResource) {
        // maxWidth is -1 before setMaxWidth runs and 0 before the view is laid out, so sizing
        // waits for onLayout.
        if (maxWidth <= 0) return

        var imageWidth = img.width
        var imageHeight = img.height

        val density = resources.displayMetrics.density
        // Example: density 2 and a 300x200 image give 600x400; with maxWidth 500 the check below
        // scales this to 500x333.
        if (density > 1.0f) {
            imageWidth = (imageWidth * density).roundToInt()
            // Height is scaled by the same ratio as width, which keeps the aspect ratio after
            // rounding.
            imageHeight = (imageHeight * (imageWidth.toFloat() / img.width)).roundToInt()
        }

        if (restrictHeight) {
            val display = activity().windowManager.defaultDisplay
            // Caps the image height at 40% of the display height and shrinks the width by the same
            // factor.
            val maxHeight = (display.height / 2.5).roundToInt()
            if (imageHeight > maxHeight) {
                val factor = maxHeight.toFloat() / imageHeight.toFloat()
                imageWidth = (imageWidth * factor).roundToInt()
                imageHeight = maxHeight
            }
        }

        // When restrictWidthToImageWidth is false, a narrower image is scaled up to fill maxWidth.
        if (maxWidth < imageWidth || !restrictWidthToImageWidth) {
            val factor = maxWidth.toFloat() / imageWidth.toFloat()
            imageWidth = maxWidth
            imageHeight = (imageHeight * factor).roundToInt()
        }

        setSizes(imageWidth, imageHeight, maxWidth)
    }

    private fun setSizes(imageWidth: Int, imageHeight: Int, fullWidth: Int) {
        binding.imageView.layoutParams.height = imageHeight
        binding.imageView.layoutParams.width = imageWidth

        // The container always spans maxWidth, while the image view keeps the computed width.
        layoutParams.width = fullWidth
        layoutParams.height = imageHeight
    }

    fun removeImage(visibility: Int) {
        this.visibility = visibility
        this.currentImage = null
        bitmapWasLoaded = false
        recycleBitmap()
    }

    private fun recycleBitmap() {
        binding.imageView.setImageDrawable(null)
        currentBitmap?.recycle()
        currentBitmap = null
    }

    private fun setMaxWidth() {
        maxWidth = if (useFullScreenWidth) activity().windowManager.defaultDisplay.width else width
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        setMaxWidth()
        currentImage?.let { setImageViewSize(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recycleBitmap()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // the bitmap was released on detach, so load it again
        currentImage?.let {
            // Only images that had loaded are reloaded, so a failed image does not run its failure
            // handler again.
            if (bitmapWasLoaded) {
                loadImage(it, currentFailureHandler)
            }
        }
    }
}
