/*
 * Shows the expanded player for the current tour point and reacts when playback stops or
 * completes. One observer pairs each service state with the header's expand flag; it sets
 * visibility, refreshes the widgets while expanded, and runs completion handling once for each new
 * stopped or completed state. Completion handling picks a payment dialog, a rating dialog or
 * navigation to the next station, depending on preview audio, auto-play and whether the tour's
 * points are connected. Buttons forward to AudioPlayerService and move the host activity to the
 * chosen point.
 */
package com.selvivan.audioplayer.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import androidx.core.view.isVisible
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.R
import com.selvivan.audioplayer.AudioPlayerService
import com.selvivan.audioplayer.AudioPlayerState
import com.selvivan.audioplayer.PlayingState
import com.selvivan.autoplay.AutoPlayService
import com.selvivan.common.ui.BaseLinearLayout
import com.selvivan.common.ui.HeaderView
import com.selvivan.common.ui.SeekBarUserChangeListener
import com.selvivan.databinding.PlayerBigBinding
import com.selvivan.map.ui.MapActivity
import com.selvivan.purchase.ui.PurchaseActivity
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.StationFinishedAction
import com.selvivan.tour.ui.details.TourPointDetailsActivity

class PlayerBigView(context: Context, attrs: AttributeSet) : BaseLinearLayout(context, attrs) {

    private val binding = PlayerBigBinding.inflate(inflater, this)
    /**
     * Read from the service on each access, so click handlers and update() see the latest state
     * and not a copy from construction time.
     */
    private val state: AudioPlayerState
        get() = AudioPlayerService.state
    private val currentPoint: PointWithTour?
        get() = state.currentPoint
    /**
     * Falls back to 0 while the length is unknown, so a seek then maps any percentage to position
     * 0.
     */
    private val currentTrackLength: Int
        get() = state.trackLengthMillis ?: 0
    /** The state whose completion this view handled; a new view takes the state it starts with. */
    private var handledState: AudioPlayerState? = AudioPlayerService.state

    init {
        // switchMap subscribes to showBigPlayer again for each new state and pairs the two values,
        // so a change in either source emits the latest pair; observing on fragmentActivity ties
        // this to that activity's lifecycle.
        AudioPlayerService.stateLiveData.switchMap { state ->
            HeaderView.showBigPlayer.map { state to it }
        }.observe(fragmentActivity) { (state, showBigPlayer) ->
            visibility = if (state.playingState.active && showBigPlayer) VISIBLE else GONE
            // While collapsed the widgets keep their last values until an emission arrives with
            // the player expanded.
            if (showBigPlayer) {
                update()
            }
            // A toggle of showBigPlayer or a new view emits the same state again; the completion
            // handling runs once for each new stopped or completed state.
            if ((state.playingState == PlayingState.STOPPED || state.playingState == PlayingState.COMPLETED) && state !== handledState) {
                handledState = state
                // A stopped state without a current point is still marked as handled but triggers
                // nothing.
                state.currentPoint?.let { onTrackCompleted(it) }
            }
        }

        // Seek bar progress is a percentage of the track length
        binding.playerBigSeekbar.setOnSeekBarChangeListener(SeekBarUserChangeListener { userProgress ->
            AudioPlayerService.controller?.seekTo((userProgress.toDouble() / 100 * currentTrackLength).toInt())
        })

        binding.playerBigPlay.setOnClickListener {
            currentPoint?.let {
                activity().notificationPermissionWrapper.doWithOrWithoutNotificationPermission {
                    activity().notificationPermissionWrapper.doWithOrWithoutNotificationPermission {
                        AudioPlayerService.togglePlaying(it, activity())
                    }
                }
            }
        }

        binding.playerBigStop.setOnClickListener {
            AudioPlayerService.controller?.stop()
        }

        binding.playerBigTitleContainer.setOnClickListener {
            currentPoint?.let { activity().showDetailsForStation(it) }
        }

        binding.playerBigPrevious.setOnClickListener {
            currentPoint?.let { currentPoint ->
                currentPoint.previousPointWithAudio()?.let {
                    val previousPoint = currentPoint.withPointInSameTour(it)
                    showPointInCurrentActivity(previousPoint)
                    AudioPlayerService.play(previousPoint, activity())
                }
            }
        }

        binding.playerBigNext.setOnClickListener {
            currentPoint?.let { currentPoint ->
                currentPoint.nextPointWithAudio()?.let {
                    val nextPoint = currentPoint.withPointInSameTour(it)
                    showPointInCurrentActivity(nextPoint)
                    AudioPlayerService.play(nextPoint, activity())
                }
            }
        }

        binding.playerBigCollapse.setOnClickListener {
            // This re-emits the current state through the observer, which hides the view;
            // handledState keeps completion handling from running again.
            HeaderView.showBigPlayer.value = false
        }

    }

    private fun showRatingOrMoveToNextPoint(tourPoint: PointWithTour, nextPoint: FullTourPoint?) {
        // No next point means the end of the tour, so the rating dialog replaces navigation.
        if (nextPoint == null) {
            showRatingDialog()
        } else {
            handleStationPlayedCompletely(PointWithTour(nextPoint, tourPoint.tourWithPoints))
        }
    }

    private fun onTrackCompleted(tourPoint: PointWithTour) {
        // Branches are checked in order, so a preview track always leads to the payment dialog,
        // even in the auto-play tour. When no branch matches, completion does nothing.
        when {
            tourPoint.point.audioData.hasPreview -> showPaymentDialog(tourPoint)
            AutoPlayService.isCurrentTour(tourPoint.tourId) -> {
                showRatingOrMoveToNextPoint(
                    tourPoint,
                    tourPoint.findNextOrNearestUnfinishedStationWithAudio(context)
                )
            }
            // Connected tours move to the next point in order, which may have no audio; when no
            // later point has audio, the rating dialog is shown in addition to that navigation.
            tourPoint.tour.pointsConnected -> {
                val nextPoint = tourPoint.nextPoint()
                showRatingOrMoveToNextPoint(tourPoint, nextPoint)
                if (nextPoint != null && tourPoint.nextPointWithAudio() == null) {
                    showRatingDialog()
                }
            }
        }
    }

    private fun showPaymentDialog(tourPoint: PointWithTour) {
        AlertDialog.Builder(activity())
            .setMessage(msg(R.string.player_was_only_preview))
            .setPositiveButton(msg(R.string.purchase_title)) { dialog, _ ->
                dialog.cancel()
                // Purchase opens for the completed point's tour in that tour's language.
                PurchaseActivity.show(activity(), tourPoint.tourId, tourPoint.tour.language)
            }
            .setNegativeButton(msg(R.string.common_cancel)) { dialog, _ -> dialog.cancel() }
            .create().show()
    }

    private fun showRatingDialog() {
        AlertDialog.Builder(activity())
            .setTitle(msg(R.string.afterTourPopup_title))
            .setMessage(msg(R.string.afterTourPopup_noRating_message))
            .setPositiveButton(msg(R.string.afterTourPopup_toPlayStore)) { dialog, _ ->
                dialog.cancel()
                val intent = Intent(Intent.ACTION_VIEW)
                // Opens the app's store page in any activity that handles ACTION_VIEW.
                intent.data = Uri.parse(appVariant.playStoreUrl())
                activity().startActivity(intent)
            }
            .setNegativeButton(msg(R.string.common_close)) { dialog, _ -> dialog.cancel() }
            .create().show()
    }

    private fun handleStationPlayedCompletely(nextPoint: PointWithTour) {
        // Any other action falls back to showPointInCurrentActivity, which does nothing unless the
        // host is a details or map screen.
        when (nextPoint.tour.stationFinishedAction) {
            StationFinishedAction.SHOW_NEXT_STATION_DETAILS -> activity().showDetailsForStation(nextPoint)
            StationFinishedAction.SHOW_NEXT_STATION_ON_MAP -> MapActivity.showTourPoint(context, nextPoint.point, nextPoint.tourWithPoints)
            else -> showPointInCurrentActivity(nextPoint)
        }
    }

    private fun showPointInCurrentActivity(pointWithTour: PointWithTour) {
        // Only these two host types follow the new point; in any other activity the call has no
        // effect.
        activity().let { activity ->
            when (activity) {
                is TourPointDetailsActivity -> activity.showDetailsForStation(pointWithTour)
                is MapActivity -> MapActivity.showTourPoint(
                    context,
                    pointWithTour.point,
                    pointWithTour.tourWithPoints
                )
            }
        }
    }

    private fun setPosition() {
        binding.playerBigCurrentPosition.text = state.currentPositionFormatted
        // Empty while the track length is unknown.
        binding.playerBigFileLength.text = state.trackLengthFormatted ?: ""
        // The fraction from 0 to 1 is scaled to the seek bar's 0–100 range, e.g. 0.375 becomes 37.
        binding.playerBigSeekbar.progress = (state.currentPositionFraction * 100).toInt()
    }

    private fun setTitle(tourPoint: PointWithTour) {
        binding.playerBigTitle.text = tourPoint.point.title
        binding.playerBigTourTitle.text = tourPoint.tour.title
        val positionInTour = tourPoint.positionInTour
        // positionInTour is zero-based; index 2 in a tour of 7 points shows "3 / 7".
        binding.playerBigPositionInTour.text = "${positionInTour + 1} / ${tourPoint.points.size}"
    }

    private fun update() {
        // Without a current point nothing is refreshed and the widgets keep their old values.
        currentPoint?.let { point ->
            setTitle(point)
            setPosition()
            // Buffering uses the same 0–100 scale as secondary progress and shows 0 while unknown.
            binding.playerBigSeekbar.secondaryProgress = state.bufferingPercentage ?: 0

            // Visibility of previous and next buttons matches whether their click handlers would
            // find a neighbour with audio.
            binding.playerBigPrevious.visibility =
                if (point.previousPointWithAudio() != null) VISIBLE else GONE
            binding.playerBigNext.visibility =
                if (point.nextPointWithAudio() != null) VISIBLE else GONE

            binding.playerBigStop.isEnabled = state.playingState.active
            // The spinner replaces the play button while preparing, so play cannot be tapped
            // during that time.
            binding.bufferingSpinner.isVisible = state.preparing
            binding.playerBigPlay.isVisible = !state.preparing

            // The pause icon shows while playing and the play icon otherwise, matching what
            // togglePlaying would do on a tap.
            val playResource =
                if (state.playing) R.drawable.baseline_pause_black_36 else R.drawable.ic_play_arrow_dark_36dp
            binding.playerBigPlay.setImageDrawable(loadDrawable(playResource))
        }
    }

}
