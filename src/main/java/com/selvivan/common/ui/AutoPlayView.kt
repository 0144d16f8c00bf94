/*
 * Shows the global auto play state as a custom layout. Three LiveData sources drive it: the
 * current tour id sets the view's own visibility, the status sets its text, and a store flag shows
 * or hides a hint container. All observers are bound to the host activity's lifecycle, so
 * activity() must be a LifecycleOwner or the cast throws. Clicks open the current station, dismiss
 * the hint by writing false back to the store, or stop auto play after a confirmation dialog.
 */
package com.selvivan.common.ui

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import com.selvivan.R
import com.selvivan.autoplay.AutoPlayService
import com.selvivan.databinding.AutoplayViewBinding
import com.selvivan.tour.FinishedTourPointsStore
import com.selvivan.tour.ui.details.TourPointDetailsActivity

/**
 * Shows the current auto play status and lets the user open the current station or stop auto play.
 */
class AutoPlayView(context: Context, attrs: AttributeSet) : BaseRelativeLayout(context, attrs) {

    /**
     * Passing this as the parent puts the inflated views inside this layout.
     */
    val binding: AutoplayViewBinding = AutoplayViewBinding.inflate(
        inflater,
        this
    )

    init {
        // The whole view stays visible only while a tour id is set; null hides it.
        AutoPlayService.currentTourId.observe(activity() as LifecycleOwner) {
            visibility = visibility(it != null)
        }
        AutoPlayService.currentStatus.observe(activity() as LifecycleOwner) {
            // A null status clears the text instead of keeping stale text.
            binding.autoplayText.text = it?.text ?: ""
        }
        FinishedTourPointsStore.showLinearModeLeftNotification.observe(activity() as LifecycleOwner) {
            binding.returnDetectedHintContainer.visibility = visibility(it)
        }

        setOnClickListener {
            // With no status or no station, a tap does nothing.
            AutoPlayService.currentStatus.value?.station?.also {
                context.startActivity(
                    TourPointDetailsActivity.createIntentForMapOrDetails(
                        context,
                        it.tourWithPoints, it.point
                    )
                )
            }
        }

        binding.hideReturnDetectedHintButton.setOnClickListener {
            // postValue updates the flag asynchronously, and the observer above then hides the
            // container.
            FinishedTourPointsStore.showLinearModeLeftNotification.postValue(false)
        }

        binding.close.setOnClickListener {
            AlertDialog.Builder(context)
                .setMessage(msg(R.string.autoplay_stop_really))
                .setPositiveButton(msg(R.string.autoplay_stop)) { dialog, _ ->
                    dialog.cancel()
                    // Auto play stops only after the user confirms; Cancel just closes the dialog.
                    AutoPlayService.stopAutoPlay()
                }
                .setNegativeButton(msg(R.string.common_cancel)) { dialog, _ ->
                    dialog.cancel()
                }
                .create().show()
        }
    }
}
