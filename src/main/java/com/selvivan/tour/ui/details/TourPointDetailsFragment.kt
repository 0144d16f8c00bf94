/*
 * Shows one point of a tour: a big image with caption, a horizontal thumbnail strip, the
 * description, and buttons for map, purchase or download, and comments. The fragment-scoped model
 * gets the activity-scoped model and the point's position from the arguments. The fragment then
 * watches two sources in that model. The point-with-tour data wires up buttons and text, and the
 * image data fills the big image and the thumbnails. Tapping a thumbnail writes its position into
 * the model's current big image position, which is saved and restored when the fragment is
 * recreated.
 */
package com.selvivan.tour.ui.details

import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Transformations
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import com.selvivan.R
import com.selvivan.common.DrawableUtil
import com.selvivan.common.TalkBackUtil
import com.selvivan.common.ui.BaseFragmentWithLocationProvider
import com.selvivan.common.ui.IdentifiableDiffCallback
import com.selvivan.common.ui.PhotoViewActivity
import com.selvivan.common.ui.ScrollableViewWrapper
import com.selvivan.common.ui.SimpleViewHolder
import com.selvivan.common.ui.StyledTextUtil
import com.selvivan.databinding.TourpointDetailsFragmentBinding
import com.selvivan.download.ui.TourDownloadActivity
import com.selvivan.map.ui.MapActivity
import com.selvivan.purchase.ui.PurchaseActivity
import com.selvivan.tour.Extra
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.TourId
import kotlinx.coroutines.launch

class TourPointDetailsFragment : BaseFragmentWithLocationProvider<TourpointDetailsFragmentBinding>(TourpointDetailsFragmentBinding::inflate) {

    companion object {
        private const val POSITION_PARAM = "position"
        private const val SELECTED_IMAGE_POSITION = "selectedImagePosition"

        /**
         * Builds the arguments that onViewCreated reads with requireArguments, which throws if the
         * fragment was added without them.
         */
        fun createArgs(positionInTour: Int): Bundle {
            return bundleOf(POSITION_PARAM to positionInTour)
        }
    }

    /**
     * Scoped to the host activity, so every fragment in that activity shares this instance; it is
     * handed to the per-fragment model in onViewCreated.
     */
    private val activityModel: TourPointDetailsViewModel by activityViewModels()

    internal val model: SingleTourPointDetailsViewModel by viewModels()

    /**
     * Null until the model has produced a point, so thumbnails or the big image bound before then
     * receive a null tour id.
     */
    internal val tourId: TourId?
        get() = model.pointWithTour.value?.tourId

    /**
     * Each thumbnail's click callback stores its adapter position as the model's current big image
     * position; items are diffed through IdentifiableDiffCallback when a new list is submitted.
     */
    private val thumbnailsAdapter = object : ListAdapter<Extra, SimpleViewHolder>(IdentifiableDiffCallback<Extra>()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleViewHolder(TourPointThumbnailView(baseContext(), { position ->
            model.currentBigImagePosition.value = position
        }))

        override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
            (holder.view as TourPointThumbnailView).setExtra(getItem(position), tourId, position)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The model's inputs are the shared activity model and the position taken from the
        // arguments.
        model.tourModel.value = activityModel
        model.positionInTour.value = requireArguments().getInt(POSITION_PARAM)
        binding.titleView.init(Transformations.map(model.pointWithTour) { v -> v }, viewLifecycleOwner)

        // distinctUntilChanged skips values equal to the previous one, so listeners and the
        // description are rebuilt only on a real change; null values are ignored.
        Transformations.distinctUntilChanged(model.pointWithTour).observe(viewLifecycleOwner) { v -> if (v != null) init(v) }

        DrawableUtil.tintLeftIcon(resources, binding.download, R.drawable.ic_file_download_dark_24dp, R.color.icon_dark)
        DrawableUtil.tintLeftIcon(resources, binding.map, R.drawable.ic_map_white_24dp, R.color.icon_dark)

        binding.thumbnailsRecyclerview.adapter = thumbnailsAdapter
        binding.thumbnailsRecyclerview.layoutManager = LinearLayoutManager(baseContext(), LinearLayoutManager.HORIZONTAL, false)

        // A position is restored only when one was saved, which happens only if the model held a
        // value at save time.
        savedInstanceState?.getInt(SELECTED_IMAGE_POSITION)?.let { model.currentBigImagePosition.value = it }

        model.imageData.observe(viewLifecycleOwner) { setImages(it.bigImage, it.allImages) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        model.currentBigImagePosition.value?.let { outState.putInt(SELECTED_IMAGE_POSITION, it) }
    }

    private fun init(pointWithTour: PointWithTour) {
        val point = pointWithTour.point
        val tour = pointWithTour.tour

        // A blank description, including whitespace only, hides the whole description container.
        binding.descriptionContainer.visibility = when {
            point.description.isBlank() -> GONE
            else -> VISIBLE
        }

        binding.map.setOnClickListener {
            MapActivity.showTourPoint(activity(), point, pointWithTour.tourWithPoints)
        }

        binding.image.setOnClickListener {
            model.imageData.value?.bigImage?.image?.let {
                PhotoViewActivity.showImage(it.big, point.tourId, baseActivity())
            }
        }

        // Three cases: an unpaid point shows Purchase; a paid point in a paid tour shows Download;
        // a paid point in an unpaid tour hides the button. The click handler below checks only the
        // point, matching the first two cases.
        if (!point.paidByUser) {
            binding.download.text = msg(R.string.guidedetails_purchase)
            binding.download.visibility = VISIBLE
        } else if (tour.paidByUser) {
            binding.download.text = msg(R.string.guidedetails_download)
            binding.download.visibility = VISIBLE
        } else
            binding.download.visibility = GONE

        binding.download.setOnClickListener {
            if (!point.paidByUser)
                PurchaseActivity.show(activity(), point.tourId, tour.language)
            else
                TourDownloadActivity.show(activity(), point.tourId)
        }

        // The comments overview is bound only when the app variant enables comments; otherwise it
        // is hidden.
        if (appVariant.showComments)
            binding.commentsOverview.setViewModel(model.commentsOverviewModel, viewLifecycleOwner)
        else
            binding.commentsOverview.visibility = GONE

        // With TalkBack active, the description is shown as plain text in a text view instead of
        // the styled web view.
        if (TalkBackUtil.isTalkBackActive(activity())) {
            binding.description.visibility = View.GONE
            binding.plainTextDescription.text = point.descriptionAsPlainText
            binding.plainTextDescription.visibility = View.VISIBLE
        } else {
            binding.description.visibility = View.VISIBLE
            binding.plainTextDescription.visibility = View.GONE
            StyledTextUtil.initWebViewWithText(point.description, tour.language, binding.description, ScrollableViewWrapper(binding.scrollview),
                    baseActivity(), appVariant.showComments)
        }
    }

    private fun setImages(bigImage: Extra, allImages: List<Extra>) {
        setBigImage(bigImage)
        thumbnailsAdapter.submitList(allImages)
    }

    private fun setBigImage(extra: Extra) {
        // Only the 500-width variant is shown; a missing image or missing variant hides the image
        // area and caption.
        val resource = extra.image?.width500

        if (resource == null)
            setNoImage()
        else {
            binding.imageContainer.visibility = VISIBLE
            val title = extra.title
            if (title == null)
                binding.imageCaption.visibility = GONE
            else {
                binding.imageCaption.text = title
                binding.imageCaption.visibility = VISIBLE
            }
            // The failure callback hides the image area through lifecycleScope, so it runs in the
            // fragment's lifecycle scope.
            binding.image.setImage(resource, tourId, true, true, true, R.string.guidedetails_mainImage) { lifecycleScope.launch { setNoImage() } }
        }
    }

    /**
     * The caption is hidden too, because it may still be visible from an earlier image.
     */
    private fun setNoImage() {
        binding.imageContainer.visibility = GONE
        binding.imageCaption.visibility = GONE
    }

}
