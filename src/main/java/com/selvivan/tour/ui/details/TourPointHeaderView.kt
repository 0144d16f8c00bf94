/*
 * Shows one tour point as a header with its title, a play or pause button, a stop button, an
 * optional image and, for unbought points, a price badge that opens the purchase screen. After
 * construction, init must be called once with a LiveData of the point and a lifecycle owner. Each
 * non-null point it emits is drawn by setPointWithTour. Separately, the player state is combined
 * with the current point, and each distinct pair goes to setCurrentlyPlaying, which updates the
 * play icon, the stop button and the accessibility text.
 */
package com.selvivan.tour.ui.details

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.R
import com.selvivan.audioplayer.AudioPlayerService
import com.selvivan.audioplayer.PlayingState
import com.selvivan.common.DrawableUtil
import com.selvivan.common.ui.BaseLinearLayout
import com.selvivan.common.ui.visibility
import com.selvivan.databinding.TourpointHeaderBinding
import com.selvivan.purchase.ui.PurchaseActivity
import com.selvivan.resource.AudioResource
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.PointWithTour

class TourPointHeaderView : BaseLinearLayout {

    private val binding = TourpointHeaderBinding.inflate(inflater, this)

    companion object {
        private const val SMALL_TEXT_SIZE = 16f
        private const val BIG_TEXT_SIZE = 17f

        // Reads the LiveData's current value when clicked, so it opens whatever point is shown at
        // that moment; the clicked view argument is not used.
        private fun showPointDetails(
            pointWithTour: LiveData<PointWithTour?>,
            view: TourPointHeaderView,
            ignored: View
        )  {
            // Nothing happens if no point has arrived yet.
            val pointWithTour = pointWithTour.value ?: return
            TourPointDetailsActivity.show(view.context, pointWithTour.tourId, pointWithTour.id)
        }

        private fun togglePlaying(view: TourPointHeaderView, pointWithTour: PointWithTour) {
            // Playback is started through the activity's notification-permission wrapper, so the
            // toggle runs whether or not the permission is granted.
            view.activity().notificationPermissionWrapper.doWithOrWithoutNotificationPermission {
                AudioPlayerService.togglePlaying(pointWithTour, view.baseContext())
            }
        }
    }

    /**
     * Only the stop button is set up here; the stop handler acts on whichever point the service is
     * playing, not on this view's point.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding.stopButton.setImageDrawable(
            DrawableUtil.createStateDrawable(
                resources,
                R.drawable.baseline_stop_white_36
            )
        )
        binding.stopButton.setOnClickListener {
            AudioPlayerService.controller?.stop()
        }
    }

    fun init(
        pointWithTour: LiveData<PointWithTour?>,
        lifecycleOwner: LifecycleOwner,
        registerTitleClickListener: Boolean = false,
        maxLines: Int = 4,
        showImage: Boolean = false,
        smallText: Boolean = false
    ) {
        // Null emissions are skipped, so the view keeps showing the last non-null point.
        pointWithTour.observe(lifecycleOwner) {
            if(it != null)
                setPointWithTour(it, maxLines, showImage, smallText, registerTitleClickListener)
        }
        // The info button is visible only when the image is shown.
        binding.infoButton.visibility = showImage.visibility()
        if (registerTitleClickListener) {
            binding.titleContainer.setOnClickListener {showPointDetails(pointWithTour, this, it)}
            binding.infoButton.setOnClickListener {showPointDetails(pointWithTour, this, it)}
        }

        // Re-evaluate the playing state of the shown point whenever the player state changes
        AudioPlayerService.stateLiveData
            .switchMap { playerState ->
                pointWithTour.map { point ->
                    if (point == null) {
                        // A null point maps to null, and the observer below drops it.
                        null
                    } else {
                        // The pair keeps distinctUntilChanged from redrawing when neither the
                        // point nor its playing state has changed.
                        Pair(point.point, playerState.playingStateForPoint(point.point))
                    }
                }
            }
            .distinctUntilChanged()
            .observe(lifecycleOwner) {
                if (it != null)
                    setCurrentlyPlaying(it.second, it.first)
            }
    }

    private fun setPointWithTour(
        pointWithTour: PointWithTour,
        maxLines: Int,
        showImage: Boolean,
        smallText: Boolean,
        registerTitleClickListener: Boolean
    ) {
        val pointToDisplay = pointWithTour.point

        binding.title.text = pointToDisplay.title
        binding.title.maxLines = maxLines
        binding.title.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            if (smallText) SMALL_TEXT_SIZE else BIG_TEXT_SIZE
        )

        // Every visibility and listener is reset before it is set, because this runs again for
        // each new point and must not leave the previous point's state behind.
        binding.playButton.visibility = View.VISIBLE
        binding.priceContainer.visibility = View.GONE

        if (pointToDisplay.audioFile() != null) {
            // An unknown length shows 0:00, so no earlier point's text stays.
            binding.playButton.text = pointToDisplay.audioFileLengthInMinutes() ?: "0:00"
            binding.playButton.setOnClickListener { togglePlaying(this, pointWithTour) }
        } else {
            binding.playButton.text = "0:00"
            binding.playButton.setOnClickListener(null)
            // The point has a price and the user has not bought it. The play button then offers
            // only a 30-second preview, or is hidden if there is no preview.
            if (pointToDisplay.fullPrice != null && !pointToDisplay.paidByUser) {
                if (pointToDisplay.audioData.audioPreview == null) {
                    binding.playButton.visibility = View.GONE
                } else {
                    binding.playButton.setOnClickListener { togglePlaying(this, pointWithTour) }
                    binding.playButton.text = "0:30"
                }
                // The price shown and read out is the tour's full price, not the point's.
                val price = pointWithTour.tour.fullPrice!!
                binding.priceContainer.visibility = View.VISIBLE
                binding.priceContainer.contentDescription =
                    "${msg(R.string.common_buy_for)} ${price.format(false)} ${price.currencyName()}"
                binding.price.text = price.format(true)
                binding.priceLength.text =
                    "${pointToDisplay.audioFileLengthInMinutes() ?: "0:00"} min"

                binding.priceContainer.setOnClickListener {
                    PurchaseActivity.show(
                        context = context,
                        tourId = pointToDisplay.tourId,
                        tourLanguage = pointWithTour.tour.language
                    )
                }
            }
        }

        if (showImage) {
            binding.image.setImage(pointToDisplay.photo.quadraticMiddle, pointToDisplay.tourId, false)
        } else binding.image.removeImage(View.GONE)

        // When title clicks do not open details, tapping the title toggles playback instead. The
        // listener is cleared when there is nothing to play.
        if (!registerTitleClickListener) {
            if (pointToDisplay.previewOrAudioFile() != null)
                binding.titleContainer.setOnClickListener {
                    togglePlaying(
                        this,
                        pointWithTour
                    )
                }
            else
                binding.titleContainer.setOnClickListener(null)
        }
    }

    /**
     * Playable points get a play or pause icon, and the stop button shows only while the player is
     * active. Points without audio get a muted icon and no stop button.
     */
    private fun setCurrentlyPlaying(state: PlayingState, pointToDisplay: FullTourPoint) {
        if (pointToDisplay.hasAudio()) {
            val playIcon = if (state.playingOrBuffering) {
                R.drawable.ic_pause_white_36dp
            } else R.drawable.ic_play_arrow_white_36dp
            val playDrawable = DrawableUtil.createStateDrawable(resources, playIcon)
            // The negative padding pulls the duration text up closer to the icon above it.
            binding.playButton.compoundDrawablePadding = dipToFullPixels(-5)
            // setCompoundDrawables uses the drawable's existing bounds, unlike the
            // intrinsic-bounds call used below.
            binding.playButton.setCompoundDrawables(null, playDrawable, null, null)
            binding.stopButton.visibility = if (state.active) View.VISIBLE else View.GONE
        } else {
            binding.stopButton.visibility = View.GONE
            binding.playButton.compoundDrawablePadding = 0
            binding.playButton.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_volume_off_dark_32,
                0,
                0
            )
        }
        binding.playButton.contentDescription = contentDescriptionForPlayButton(
            state.playingOrBuffering,
            pointToDisplay
        )
    }

    /**
     * Checks run in this order: playing gives "pause". Otherwise, a full audio file gives "play"
     * with its spoken length, a preview alone gives "play preview", and neither gives "no audio".
     */
    private fun contentDescriptionForPlayButton(
        playing: Boolean,
        pointToDisplay: FullTourPoint
    ): String {
        return if (playing) {
            msg(R.string.common_pause_playing)
        } else {
            val audioData = pointToDisplay.audioData
            val audioFile = audioData.audioFile
            if (audioFile == null)
                if (audioData.audioPreview == null)
                    msg(R.string.guide_no_audio)
                else
                    msg(R.string.stationdetails_playPreview)
            else
                msg(
                    R.string.stationdetails_playAudio,
                    AudioResource.audioLengthForTalkBack(audioFile.lengthInSeconds, resources)
                )
        }
    }
}
