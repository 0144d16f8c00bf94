/*
 * Shows one image full screen. showImage packs the image resource as compact JSON, plus an
 * optional tour ID, into an intent. onCreate unpacks them and asks the view model to load the
 * bitmap. The model publishes a loading state, which drives the full-screen spinner, and the
 * finished bitmap, which the activity draws into the photo view.
 */
package com.selvivan.common.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selvivan.R
import com.selvivan.databinding.PhotoViewBinding
import com.selvivan.json.JsonUtil
import com.selvivan.resource.ImageResource
import com.selvivan.tour.TourId
import kotlinx.coroutines.launch

class PhotoViewActivity : BaseActivity() {

    class PhotoViewModel(app: Application) : BaseViewModel(app) {

        val bitmap = MutableLiveData<Bitmap>()
        val loading = MutableLiveData<LoadingInfo>(LoadingInfo.loadingNoText)

        /**
         * Resets the loading state before the coroutine starts, so a reload shows the spinner
         * again. A null result counts as failure and becomes an error message; otherwise the
         * bitmap is published before loading is cleared.
         */
        fun load(res: ImageResource, tourId: TourId?) {
            loading.value = LoadingInfo.loadingNoText
            viewModelScope.launch {
                val result = res.loadAsBitmap(tourId, baseContext())
                if (result == null)
                    loading.value = LoadingInfo.error(msg(R.string.photo_view_loading_failed))
                else {
                    bitmap.value = result
                    loading.value = LoadingInfo.notLoading
                }
            }
        }
    }

    private val model: PhotoViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = setContentViewFromBinding(PhotoViewBinding::inflate)

        // Loads only on first creation. After recreation, the model from viewModels() already
        // holds the bitmap or the loading state, so loading again is skipped. Both !! throw if the
        // resource parameter is missing or does not parse.
        if (savedInstanceState == null)
            model.load(ImageResource(
                JsonUtil.parse(intentParameters.getString(RESOURCE_PARAM)!!)!!),
                intentParameters.getString(TOUR_ID_PARAM)?.let { TourId(it) })

        bindToFullScreenSpinner(model.loading, this)

        // LiveData hands its latest bitmap to a new observer, so a recreated activity redraws the
        // image without loading it again.
        model.bitmap.observe(this) { bitmap -> if (bitmap != null) binding.photoView.setImageBitmap(bitmap) }
    }

    companion object {
        private const val RESOURCE_PARAM = "resource"
        private const val TOUR_ID_PARAM = "tourId"

        /**
         * A null resource starts nothing. The tour ID extra is added only when present, which
         * matches the nullable read in onCreate.
         */
        fun showImage(imageResource: ImageResource?, tourId: TourId?, context: Context) {
            if (imageResource != null) {
                val intent = Intent(context, PhotoViewActivity::class.java)
                intent.putExtra(RESOURCE_PARAM, imageResource.toJson().toCompactJsonString())
                if (tourId != null)
                    intent.putExtra(TOUR_ID_PARAM, tourId.value)
                context.startActivity(intent)
            }
        }
    }
}
