/*
 * A header layout that holds a full-screen spinner or error overlay and a subtitle, and controls
 * whether the big player is shown through a flag in its companion object. toggleBigPlayer either
 * flips that flag or, when the audio service has no current point, forces it on and starts
 * playback. Playback starts with the point the activity is showing, or otherwise with the last
 * played point, which is loaded from the cache or the API behind a cancelable spinner. Both paths
 * start playback through the activity's notification permission wrapper.
 */
package com.selvivan.common.ui

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.MutableLiveData

import com.selvivan.R
import com.selvivan.audioplayer.AudioPlayerService
import com.selvivan.databinding.HeaderViewBinding
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.LastPlayedStore
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.TourWithPoints

class HeaderView(context: Context, attrs: AttributeSet) : BaseRelativeLayout(context, attrs) {

    companion object {
        /**
         * This flag is shared by every HeaderView instance and starts as true, so the big player
         * is shown until it is toggled off.
         */
        val showBigPlayer = MutableLiveData(true)
    }

    val binding: HeaderViewBinding = HeaderViewBinding.inflate(inflater, this)

    fun toggleBigPlayer(): Boolean {
        if (AudioPlayerService.state.currentPoint == null) {
            // nothing loaded in the player yet: open it and start a point
            showBigPlayer.value = true
            playCurrentOrLastPlayedPoint()
        } else {
            // The !! relies on the flag never being set to null, and its initial value is true.
            // With a point loaded, true becomes false.
            showBigPlayer.value = !showBigPlayer.value!!
        }
        // Returns the new visibility of the big player to the caller.
        return showBigPlayer.value!!
    }

    fun showFullScreenSpinner(loadingText: String?) {
        binding.spinnerContainer.show()
        binding.spinner.show()
        // The spinner and the error message share one container, so showing one hides the other.
        binding.spinnerError.hide()
        if (!loadingText.isNullOrBlank()) {
            binding.spinnerText.setText(loadingText)
            binding.spinnerText.show()
        } else {
            binding.spinnerText.hide()
        }
    }

    fun showFullScreenError(error: String) {
        binding.spinnerContainer.show()
        binding.spinner.hide()
        binding.spinnerText.hide()
        binding.spinnerError.show()
        binding.spinnerError.setText(error)
    }

    fun hideFullScreenSpinner() {
        binding.spinnerContainer.hide()
    }

    fun setSubtitle(subtitle: String?) {
        if (subtitle.isNullOrBlank()) {
            // The text is cleared before hiding so that an old subtitle does not come back when
            // the view is shown again.
            binding.subtitle.text = ""
            binding.subtitle.hide()
        } else {
            binding.subtitle.setText(subtitle)
            binding.subtitle.show()
        }
    }

    private fun playCurrentOrLastPlayedPoint() {
        // A point on screen takes priority over the stored last-played point.
        val currentPoint = activity().currentlyDisplayedTourPoint()
        if (currentPoint == null) {
            playLastPlayedPoint()
        } else {
            playPoint(currentPoint)
        }
    }

    private fun playLastPlayedPoint() {
        val lastPlayed = LastPlayedStore(baseContext()).getLastPlayedTourPoint()
        if (lastPlayed == null) {
            alert(msg(R.string.player_not_played_anything_yet))
            return
        }
        showSpinner(
            text = msg(R.string.player_loading_last_played_station),
            cancelable = true,
            backgroundOperation = { TourWithPoints.getFromCacheOrApi(apiAccess, lastPlayed.tourId, null) },
            afterOperation = {
                when (it) {
                    is ApiCallSuccess -> {
                        // The tour can load but no longer contain the stored point id, so the
                        // result can be null.
                        val point = it.value.point(lastPlayed.pointId)
                        if (point == null) {
                            alert(msg(R.string.edit_station_does_not_exist))
                        } else {
                            playPoint(PointWithTour(point, it.value))
                        }
                    }

                    else -> alert(msg(R.string.player_error_loading_station))
                }
            }
        )
    }

    internal fun playPoint(tourPoint: PointWithTour) {
        // playPoint is the only place here that calls togglePlaying.
        activity().notificationPermissionWrapper.doWithOrWithoutNotificationPermission {
            AudioPlayerService.togglePlaying(tourPoint, context)
        }
    }

}
