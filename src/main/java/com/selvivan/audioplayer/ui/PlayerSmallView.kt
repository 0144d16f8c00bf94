/*
 * A compact player bar that is shown only while audio is playing or buffering and the big player
 * is not open. It pairs the audio service's state LiveData with HeaderView.showBigPlayer and
 * observes that pair for the hosting activity's lifecycle. On each change it sets its own
 * visibility, then the title and position text. The progress bar's width is a fraction of this
 * view's width, which is captured in onLayout. Tapping the bar or its expand button sets
 * showBigPlayer to true, and the observer then hides the bar.
 */
package com.selvivan.audioplayer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.R
import com.selvivan.audioplayer.AudioPlayerService
import com.selvivan.audioplayer.AudioPlayerState
import com.selvivan.common.HtmlParser
import com.selvivan.common.ui.BaseRelativeLayout
import com.selvivan.common.ui.HeaderView
import com.selvivan.databinding.PlayerSmallBinding
import com.selvivan.tour.FullTourPoint

class PlayerSmallView(context: Context, attrs: AttributeSet) : BaseRelativeLayout(context, attrs) {

    private val binding = PlayerSmallBinding.inflate(inflater, this)

    private val state: AudioPlayerState
        get() = AudioPlayerService.state

    init {
        // switchMap subscribes to showBigPlayer again for each new player state, so a change in
        // either source emits a fresh (state, showBigPlayer) pair.
        val states = AudioPlayerService.stateLiveData.switchMap { playState ->
            HeaderView.showBigPlayer.map { showBigPlayer ->
                playState to showBigPlayer
            }
        }

        states.observe(fragmentActivity) { (playerState, showBigPlayer) ->
            visibility = if (playerState.playingOrBuffering && !showBigPlayer) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Title and position are refreshed only while the bar is visible; a hidden bar keeps
            // its last text.
            if (visibility == View.VISIBLE) {
                // With no current point the title is left as it was.
                playerState.currentPoint?.let {
                    setTitle(it.point, playerState.preparing)
                }
                setPosition()
            }
        }

        binding.playerSmallExpand.setOnClickListener {
            HeaderView.showBigPlayer.value = true
        }

        setOnClickListener {
            HeaderView.showBigPlayer.value = true
        }
    }

    private fun setTitle(point: FullTourPoint, loading: Boolean) {

        // The text is parsed as HTML so the point title shows in bold, followed by the tour title
        // in parentheses.
        binding.playerSmallTitle.text = HtmlParser.parse(
                msg(if (loading) R.string.player_currently_loading else R.string.player_currently_playing) +
                ": <b>${point.title}</b> (${point.tourTitle})"
        )

        binding.playerSmallLoading.visibility = if (loading) View.VISIBLE else View.GONE
    }

    var currentWidth: Int? = null

    private fun setPosition() {
        // The track length may be null, and "?" is shown in its place.
        binding.playerSmallPosition.text = "${state.currentPositionFormatted} / ${state.trackLengthFormatted ?: "?"}"
        updateProgressView(true)
    }

    private fun updateProgressView(requestLayout: Boolean) {
        // Null until the first layout, so nothing is sized before then; e.g. a fraction of 0.25 on
        // a 400 px bar gives a 100 px progress view.
        currentWidth?.let { maxWidth ->
            binding.playerSmallProgress.layoutParams.width = (state.currentPositionFraction * maxWidth).toInt()
            if (requestLayout) {
                binding.playerSmallProgress.requestLayout()
            }
        }
    }

    /**
     * The width is stored on every layout pass, and the progress is resized with false so no
     * further layout is requested from inside this pass.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        currentWidth = width
        updateProgressView(false)
    }
}
