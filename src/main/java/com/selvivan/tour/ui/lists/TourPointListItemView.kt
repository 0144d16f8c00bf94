/*
 * Renders one tour point as a list row, inflating its binding into this RelativeLayout and opening
 * the tour or point details screen when tapped. A caller passes the point and its neighbours to
 * setTourPoints, which chooses whether the tour header and footer show and then fills the title,
 * description, image, author, audio length and price. The distance text follows a shared
 * reference-location LiveData, which is observed only while the view is attached and only if a
 * lifecycle owner was given.
 */
package com.selvivan.tour.ui.lists

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.selvivan.R
import com.selvivan.common.HtmlParser
import com.selvivan.common.ui.BaseViewGroup
import com.selvivan.databinding.TourpointListitemBinding
import com.selvivan.resource.AudioResource
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.Tour
import com.selvivan.tour.ui.details.TourDetailsActivity
import com.selvivan.tour.ui.details.TourPointDetailsActivity

class TourPointListItemView : RelativeLayout, BaseViewGroup {
    private val lifecycleOwner: LifecycleOwner?
    private val referenceLocation: LiveData<ReferenceLocation?>?

    constructor(
            context: Context,
            attrs: AttributeSet?,
            lifecycleOwner: LifecycleOwner?,
            referenceLocation: LiveData<ReferenceLocation?>?
    ) : super(context, attrs) {
        this.lifecycleOwner = lifecycleOwner
        this.referenceLocation = referenceLocation
        // binding is already inflated here, because property initializers run before a secondary
        // constructor's body. The listeners read currentPoint at tap time, so taps do nothing
        // until setTourPoint has run.
        binding.tourDetailsBox.setOnClickListener { currentPoint?.let { TourDetailsActivity.show(it.tourId, context) } }
        binding.pointContainer.setOnClickListener {
            currentPoint?.let { TourPointDetailsActivity.show(context, it.tourId, it.id) }
        }
    }

    constructor(context: Context, lifecycleOwner: LifecycleOwner?, referenceLocation: LiveData<ReferenceLocation?>)
            : this(context, null, lifecycleOwner, referenceLocation)

    /**
     * Used for inflation from XML: with no lifecycle owner and no location, no observer is
     * registered and the distance stays hidden.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, null, null)

    val binding: TourpointListitemBinding = TourpointListitemBinding.inflate(inflater, this)

    var currentPoint: FullTourPoint? = null

    /**
     * Reformats the distance for whatever point the row shows at the moment the location changes.
     */
    val referenceLocationObserver = Observer<ReferenceLocation?> { currentPoint?.let { setDistanceText(it) } }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observing is tied to attachment and undone on detach, so a row outside the window stops
        // reacting to location updates.
        lifecycleOwner?.let { referenceLocation?.observe(it, referenceLocationObserver) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        referenceLocation?.removeObserver(referenceLocationObserver)
    }

    private fun setTourInfoVisibility(currentPoint: FullTourPoint?, pointBefore: FullTourPoint?, pointAfter: FullTourPoint?) {
        return if (currentPoint == null) {
            setTourInfoVisibility(false, false)
        } else {
            // A missing neighbour counts as another tour, because null never equals a tour id. For
            // example, with tour ids (none, A, A) the row shows the header but not the footer.
            val isFirstPointInTour = pointBefore?.tourId != currentPoint.tourId
            val isLastPointInTour = pointAfter?.tourId != currentPoint.tourId
            setTourInfoVisibility(isFirstPointInTour, isLastPointInTour)
        }
    }

    private fun setTourInfoVisibility(firstPointInTour: Boolean, lastPointInTour: Boolean) {
        binding.tourDetails.visibility = if (firstPointInTour) View.VISIBLE else View.GONE
        binding.bottom.visibility = if (lastPointInTour) View.VISIBLE else View.GONE
    }

    fun removeTourInfo() = setTourInfoVisibility(false, false)

    fun setTourPoints(point: FullTourPoint, pointBefore: FullTourPoint?, pointAfter: FullTourPoint?) {
        setTourInfoVisibility(point, pointBefore, pointAfter)
        setTourPoint(point)
    }

    /**
     * Without a reference location the distance is hidden and the description gets four lines.
     * With one, it gets two lines to leave room for the distance.
     */
    private fun setDistanceText(point: FullTourPoint) {
        val reference = referenceLocation?.value
        if (reference == null) {
            binding.distance.visibility = View.GONE
            binding.description.maxLines = 4
        } else {
            binding.distance.text = reference.distanceText(point.location, true, resources)
            binding.distance.visibility = View.VISIBLE
            binding.description.maxLines = 2
        }
    }

    fun setTourPoint(point: FullTourPoint, optTour: Tour? = null) {
        currentPoint = point
        binding.apply {
            // positionInTour is zero-based, so position 0 is shown as "1. Title".
            title.text = "${point.positionInTour + 1}. ${point.title}"
            description.text = point.shortDescriptionForStationList()

            setDistanceText(point)

            tourTitle.text = point.tourTitle
            // The placeholder is shown at once when there is no image, and the failure callback
            // shows it again if loading fails.
            noImageContainer.visibility = if (point.photo.quadraticMiddle == null) View.VISIBLE else View.GONE
            image.setImage(point.photo.quadraticMiddle, point.tourId, restrictWidthToImageWidth = false) {
                // onImageLoadingFailed
                binding.noImageContainer.visibility = View.VISIBLE
            }
            author.text = HtmlParser.parse(msg(R.string.guide_by) + " <b>" + point.authorUsername + "</b>")

            val audioLengthSeconds = point.audioFileLengthInSeconds
            if (audioLengthSeconds == null) {
                audioLength.visibility = View.GONE
            } else {
                audioLength.text = AudioResource.formatAsMinutes(audioLengthSeconds)
                audioLength.contentDescription = AudioResource.audioLengthForTalkBack(audioLengthSeconds, resources)
                audioLength.visibility = View.VISIBLE
            }

            // The text is the "free" label only when the point has no full price. Otherwise it is
            // empty.
            price.text = if (point.fullPrice == null) msg(R.string.guide_free) else ""
            // Without optTour the price stays visible. With optTour it is hidden when the user has
            // paid for the tour or the tour has no full price.
            val paidForItem = optTour?.let { it.paidByUser || it.fullPrice == null } ?: false
            price.visibility = if (paidForItem) View.GONE else View.VISIBLE
        }
    }

    override fun viewGroup(): ViewGroup = this
}
