/*
 * A compact tour panel showing the tour's title, likes and current station position, with
 * previous, next and close buttons. Call init once after construction to bind a
 * TourSmallInfoViewModel: button clicks go to the model, and the model's tour and positionInTour
 * LiveData drive visibility, labels and button states. Both observers end in setStationPosition,
 * which reads the station count from the current tour value. The click listeners use the lateinit
 * model, so a click before init throws.
 */
package com.selvivan.tour.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.selvivan.R
import com.selvivan.common.DrawableUtil
import com.selvivan.common.ui.BaseLinearLayout
import com.selvivan.databinding.TourSmallInfoBinding
import com.selvivan.tour.ui.details.TourDetailsActivity

class TourSmallInfo(context: Context, attrs: AttributeSet) : BaseLinearLayout(context, attrs) {
    private val binding = TourSmallInfoBinding.inflate(inflater, this)
    /**
     * The disabled icons are tinted once here, while the enabled icons are loaded again on each
     * setNextEnabled or setPrevEnabled call.
     */
    private val prevIconDisabled: Drawable =
        DrawableUtil.tintDrawable(resources, R.color.icon_light, R.drawable.ic_navigate_before_dark_32)
    private val nextIconDisabled: Drawable =
        DrawableUtil.tintDrawable(resources, R.color.icon_light, R.drawable.ic_navigate_next_dark_32)
    private lateinit var model: TourSmallInfoViewModel

    init {
        binding.closeTour.setOnClickListener { this.model.closeCurrentTour() }
        binding.prev.setOnClickListener { this.model.selectPreviousStationInTour() }
        binding.next.setOnClickListener { this.model.selectNextStationInTour() }
        binding.tourDetailsContainer.setOnClickListener { model.tour.value?.let { TourDetailsActivity.show(it.id, context) } }
    }

    /**
     * Yields 0 while no tour is loaded, which keeps next disabled in the no-position case.
     */
    private fun getNumberOfStations(): Int = model.tour.value?.numberOfPoints ?: 0

    fun init(model: TourSmallInfoViewModel, showCloseButton: Boolean, lifecycleOwner: LifecycleOwner) {
        this.model = model
        model.positionInTour.observe(lifecycleOwner, ::setStationPosition)
        model.tour.observe(lifecycleOwner) { tour ->

            visibility = if(tour == null) View.GONE else View.VISIBLE
            binding.likes.visibility = if (tour == null) View.GONE else View.VISIBLE
            if (tour != null) {
                binding.likes.setTour(tour)
                binding.title.text = tour.title
                // A new tour may have a different station count, so the label and button states
                // are recomputed with the current position.
                setStationPosition(model.positionInTour.value)
            }
        }
        // Applied on every init call, independently of whether a tour is present.
        binding.closeTour.visibility = if (showCloseButton) View.VISIBLE else View.GONE
    }

    fun setNextEnabled(enabled: Boolean) {
        binding.next.setImageDrawable(if (enabled) loadDrawable(R.drawable.ic_navigate_next_dark_32) else nextIconDisabled)
        binding.next.isEnabled = enabled
    }

    fun setPrevEnabled(enabled: Boolean) {
        binding.prev.setImageDrawable(if (enabled) loadDrawable(R.drawable.ic_navigate_before_dark_32) else prevIconDisabled)
        binding.prev.isEnabled = enabled
    }

    /**
     * Example: pos 2 with 5 stations shows "3 / 5" and enables both buttons, since 2 > 0 and 2 <
     * 4. A null pos hides the label, disables prev, and enables next only if the tour has
     * stations.
     */
    fun setStationPosition(pos: Int?) {
        if (pos == null) {
            binding.stationPosition.visibility = View.GONE
            setNextEnabled(getNumberOfStations() > 0)
            setPrevEnabled(false)
        } else {
            binding.stationPosition.text = "${pos + 1} / ${getNumberOfStations()}"

            binding.stationPosition.visibility = View.VISIBLE
            setPrevEnabled(pos > 0)
            setNextEnabled(pos < getNumberOfStations() - 1)
        }
    }
}
