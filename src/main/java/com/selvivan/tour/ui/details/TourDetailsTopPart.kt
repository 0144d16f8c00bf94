/*
 * Builds the upper part of a tour details screen as a vertical LinearLayout that redraws itself
 * whenever the view model's tour changes and relabels its start button whenever AutoPlayService's
 * current tour changes. Click handlers read the model's latest tour at click time, so they do
 * nothing until a tour has loaded. The start button either toggles automatic playback or opens the
 * map at a point. Starting playback runs through the activity's notification and location
 * permission wrappers, then uses FinishedTourPointsStore to decide between starting fresh,
 * continuing or resetting.
 */
package com.selvivan.tour.ui.details

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.selvivan.R
import com.selvivan.autoplay.AutoPlayService
import com.selvivan.common.DateUtil
import com.selvivan.common.DrawableUtil
import com.selvivan.common.HtmlParser
import com.selvivan.common.TalkBackUtil
import com.selvivan.common.ui.BaseViewGroup
import com.selvivan.common.ui.PhotoViewActivity
import com.selvivan.common.ui.ScrollableViewWrapper
import com.selvivan.common.ui.StyledTextUtil
import com.selvivan.common.ui.onItemSelected
import com.selvivan.common.ui.setValues
import com.selvivan.databinding.TourdetailsTopBinding
import com.selvivan.download.ui.TourDownloadActivity
import com.selvivan.map.ui.MapActivity
import com.selvivan.purchase.ui.PurchaseActivity
import com.selvivan.resource.AudioResource
import com.selvivan.tour.FinishedTourPointsStore
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.Tour
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import kotlinx.coroutines.launch

class TourDetailsTopPart(context: Context, val model: TourDetailsViewModel, lifecycleOwner: LifecycleOwner, private val recyclerView: RecyclerView): LinearLayout(context), BaseViewGroup {
    /**
     * Inflating with this as parent attaches the binding's views directly to this layout.
     */
    val binding = TourdetailsTopBinding.inflate(inflater, this)

    init {
        orientation = VERTICAL

        model.tour.observe(lifecycleOwner) { tourChanged(it) }
        // Also observed so the button label follows playback that is started or stopped outside
        // this view.
        AutoPlayService.currentTourId.observe(lifecycleOwner) { updateStartTourText() }

        binding.infoImage.setImageDrawable(DrawableUtil.tintDrawable(resources, R.color.icon_dark, R.drawable.ic_info_outline_white_24dp))

        binding.image.setOnClickListener {
            withTour { tour ->
                PhotoViewActivity.showImage(tour.photo.big, tour.id, activity())
            }
        }

        DrawableUtil.tintLeftIcon(resources, binding.download, R.drawable.ic_file_download_dark_24dp, R.color.icon_dark)
        // Paid tours go to the download screen and unpaid ones to purchase, matching the label set
        // in tourChanged.
        binding.download.setOnClickListener {
            withTour { tour ->
                if (tour.paidByUser)
                    TourDownloadActivity.show(context, tour.id)
                else
                    PurchaseActivity.show(context, tour.id, tour.language)
            }
        }
        DrawableUtil.tintLeftIcon(resources, binding.share, R.drawable.ic_share_white_24dp, R.color.icon_dark)
        binding.share.setOnClickListener { shareTour() }

        // Same choice as the download button with the condition inverted, but started from
        // activity() rather than context.
        binding.infoTextContainer.setOnClickListener {
            withTour { tour ->
                if (!tour.paidByUser)
                    PurchaseActivity.show(activity(), tour.id, tour.language)
                else
                    TourDownloadActivity.show(activity(), tour.id)
            }
        }

        // Reads tourWithPoints rather than tour, so a tap before the points are loaded does
        // nothing.
        binding.startTour.setOnClickListener {
            model.tourWithPoints.value?.let { tourWithPoints ->
                if (tourWithPoints.tour.autoPlayAllowed) {
                    // A second tap on the same tour stops playback instead of restarting it.
                    if (AutoPlayService.isCurrentTour(tourWithPoints.id)) {
                        AutoPlayService.stopAutoPlay()
                    }
                    else {
                        askPlayingAutomatically(tourWithPoints)
                    }
                }
                else {
                    showFirstTourPointOnMap(tourWithPoints)
                }
            }
        }
    }

    /**
     * Runs the handler only if the model already holds a tour, and otherwise returns silently.
     */
    private fun withTour(handler: (tour: Tour) -> Unit) {
        model.tour.value?.let { tour -> handler(tour) }
    }


    /**
     * Runs on every tour emission, so each branch sets visibility both ways to undo what a
     * previous tour left behind.
     */
    private fun tourChanged(tour: Tour) {
        // The wrapper is shown again first because the trailing lambda passed to setImage may have
        // hidden it for an earlier tour.
        binding.imageWrapper.visibility = VISIBLE
        binding.image.setImage(tour.photo.width500, tour.id, true, true, true, R.string.guidedetails_mainImage) {
            binding.imageWrapper.visibility = GONE
        }

        if (tour.paidByUser == false)
            binding.download.text = msg(R.string.guidedetails_purchase)
        else
            binding.download.text = msg(R.string.guidedetails_download)

        if (tour.otherLanguages.isEmpty()) {
            binding.languageContainer.visibility = GONE
        }
        else {
            binding.languageContainer.visibility = VISIBLE

            // The current language comes first, so index 0 is the current one; for "de" with
            // others ["en","fr"], picking index 2 calls changeLanguage("fr") and picking index 0
            // does nothing.
            val allLanguages = listOf(tour.language) + tour.otherLanguages
            val allLanguagesNames = allLanguages.map { Tour.localeFromCodeLanguageOnly(it).displayName }
            binding.languageSelection.setValues(allLanguagesNames)
            // The listener is set again on each change so it captures this tour's language list.
            binding.languageSelection.onItemSelected { index ->
                val selectedLanguage = allLanguages[index]
                if (selectedLanguage != tour.language) {
                    model.changeLanguage(selectedLanguage)
                }
            }
        }

        // With TalkBack, the plain text is shown and read out and the web view is hidden.
        if (TalkBackUtil.isTalkBackActive(context)) {
            binding.descriptionWrapper.contentDescription = tour.plainTextDescription
            binding.descriptionWrapper.visibility = VISIBLE
            binding.description.visibility = GONE

            binding.plainTextDescription.visibility = VISIBLE
            binding.plainTextDescription.text = tour.plainTextDescription
        }
        else {
            StyledTextUtil.initWebViewWithText(tour.description, tour.language, binding.description, ScrollableViewWrapper(recyclerView), activity())
            binding.plainTextDescription.visibility = GONE
            // The wrapper copies whatever visibility initWebViewWithText left on the description
            // view.
            binding.descriptionWrapper.visibility = if (binding.description.visibility == VISIBLE) VISIBLE else GONE
        }

        binding.transport.setImageDrawable(iconForTransport(tour))
        // Transport icon and length are shown only when the points are connected.
        binding.transport.visibility = if (tour.pointsConnected) VISIBLE else GONE
        binding.tourLength.text = tour.lengthFormatted(activity())
        binding.tourLength.visibility = if (tour.pointsConnected) VISIBLE else GONE
        binding.numberOfPoints.text = tour.numberOfPointsFormatted(activity())
        binding.audioLength.text = tour.audioLengthFormatted(activity())
        binding.audioLength.contentDescription = AudioResource.audioLengthForTalkBack(tour.audioLengthInSeconds, resources)

        // A boolean resource decides whether the creation date line appears at all.
        if (resources.getBoolean(R.bool.show_guide_creation_date)) {
            binding.created.visibility = View.VISIBLE
            // The date is wrapped in <b> tags so HtmlParser renders it bold after the label.
            binding.created.text = HtmlParser.parse(msg(R.string.guidedetails_created_on) + " <b>" + DateUtil.formatDateOnly(tour.created) + "</b>")
        }
        else {
            binding.created.visibility = View.GONE
        }

        if (tour.paidByUser == false) {
            binding.infoTextContainer.visibility = VISIBLE
            binding.infoText.text = msg(R.string.guidedetails_purchase_info)
        }
        else {
            // The download check runs in the activity's lifecycleScope, so the banner keeps its
            // previous state until the check finishes.
            activity().lifecycleScope.launch {
                val isDownloaded = PersistentTourData.isTourDownloaded(context, tour.id)
                if (isDownloaded) {
                    binding.infoTextContainer.visibility = GONE
                }
                else {
                    binding.infoTextContainer.visibility = VISIBLE
                    binding.infoText.text = msg(R.string.guidedetails_download_info)
                }
            }
        }

        // The start button needs a paid tour with at least one point.
        binding.startTourContainer.visibility = if (tour.paidByUser && tour.numberOfPoints > 0) VISIBLE else GONE
        DrawableUtil.tintLeftIcon(resources, binding.startTourText, R.drawable.ic_play_arrow_white_36dp, R.color.button_icon)
        // Needed here because the service observer's call does nothing while no tour is loaded.
        updateStartTourText()
    }

    /**
     * Label order: a tour without autoplay always gets the plain start text, otherwise stop or
     * start depending on whether it is the current autoplay tour.
     */
    private fun updateStartTourText() {
        withTour { tour ->
            binding.startTourText.setText(
                if (!tour.autoPlayAllowed)
                    R.string.guidedetails_start_tour
                else if (AutoPlayService.isCurrentTour(tour.id))
                    R.string.autoplay_stop
                else
                    R.string.autoplay_start
            )
        }
    }

    private fun askPlayingAutomatically(tourWithPoints: TourWithPoints) {
        // The message differs for connected and unconnected points; choosing manual play just
        // opens the map at the first point.
        AlertDialog.Builder(baseContext())
            .setMessage(msg(if (tourWithPoints.tour.pointsConnected) R.string.autoplay_intro_connected else R.string.autoplay_intro_unconnected))
            .setPositiveButton(msg(R.string.autoplay_play_automatically)) { dialog, _ ->
                dialog.cancel()

                activity().notificationPermissionWrapper.doWithOrWithoutNotificationPermission {
                    startPlayingAutomatically()
                }
            }
            .setNegativeButton(msg(R.string.autoplay_play_manually)) { dialog, _ ->
                dialog.cancel()
                showFirstTourPointOnMap(tourWithPoints)
            }
            .create().show()
    }

    private fun startPlayingAutomatically() {
        // Rereads the model at call time instead of using the dialog's argument.
        model.tourWithPoints.value?.let { tourWithPoints ->
            val finishedPoints = FinishedTourPointsStore(context).getFinishedPointsOfTour(tourWithPoints.id).toSet()
            // With nothing finished, playback starts at the first point once location permission
            // is handled.
            if(finishedPoints.isEmpty()) {
                activity().locationUtil.withPermission {
                    startAutoPlay(tourWithPoints.id)
                    showFirstTourPointOnMap(tourWithPoints)
                }
            }
            else {
                // Only an exact set match counts as complete: with audio points {a,b}, finished
                // {a,b} resets, while finished {a} asks the user.
                val pointsWithAudioIds = tourWithPoints.points.filter { it.hasAudio() }.map { it.id }.toSet()

                // all audio points already finished: start over from the beginning
                if (pointsWithAudioIds == finishedPoints) {
                    resetAndStartAutoPlay(tourWithPoints)
                }
                else {
                    AlertDialog.Builder(context)
                        .setMessage(msg(R.string.autoplay_reset_or_not))
                        .setPositiveButton(msg(R.string.autoplay_continue)) { dialog, _ ->
                            dialog.cancel()
                            // Continuing keeps the stored progress and opens the map at the first
                            // unfinished audio point.
                            activity().locationUtil.withPermission {
                                startAutoPlay(tourWithPoints.id)
                                showFirstUnfinishedPoint(tourWithPoints, finishedPoints)
                            }
                        }
                        .setNegativeButton(msg(R.string.autoplay_reset)) { dialog, _ ->
                            dialog.cancel()
                            resetAndStartAutoPlay(tourWithPoints)
                        }
                        .create().show()
                }
            }
        }
    }


    private fun resetAndStartAutoPlay(tourWithPoints: TourWithPoints) {
        activity().locationUtil.withPermission {
            // The progress is cleared inside the permission callback, so it is cleared only when
            // that callback runs.
            FinishedTourPointsStore(context).clearForTour(tourWithPoints.id)
            startAutoPlay(tourWithPoints.id)
            showFirstTourPointOnMap(tourWithPoints)
        }
    }

    private fun showFirstUnfinishedPoint(tourWithPoints: TourWithPoints, finishedPoints: Set<TourPointId>) {
        // Points are searched in tour order; if no unfinished audio point exists, no map opens.
        tourWithPoints.points.firstOrNull { point -> finishedPoints.contains(point.id) == false && point.hasAudio() }?.let { tourPointToStartWith ->
            MapActivity.showTourPoint(context, tourPointToStartWith, tourWithPoints)
        }
    }

    private fun startAutoPlay(tourId: TourId) {
        AutoPlayService.startAutoPlay(tourId, context)
    }

    private fun showFirstTourPointOnMap(tourWithPoints: TourWithPoints) {
        // A tour with no points opens no map.
        tourWithPoints.points.firstOrNull()?.let { tourPointToStartWith ->
            MapActivity.showTourPoint(context, tourPointToStartWith, tourWithPoints)
        }
    }

    /**
     * Requires the host activity to be a TourDetailsActivity, because of the cast.
     */
    fun shareTour() {
        (activity() as TourDetailsActivity).shareTourOrApp()
    }

    private fun iconForTransport(tour: Tour): Drawable {
        // The transport drawable is tinted with the lighter text color.
        return tour.transportDrawable(resources, R.color.lighter_text)
    }


    /**
     * Returns this layout itself as the view group for BaseViewGroup.
     */
    override fun viewGroup(): ViewGroup {
        return this
    }

}
