/*
 * Shows how much of a tour's resources and map data are stored, and lets the user start, cancel or
 * delete its download. The tour id comes from the intent and is handed to TourDownloadViewModel.
 * The activity then reacts to the model's LiveData: the tour, its size info and loading state,
 * plus the DownloadService status for that tour. When no download is running, it asks the model to
 * refresh size info, and that info decides which buttons are shown.
 */
package com.selvivan.download.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.switchMap
import com.selvivan.R
import com.selvivan.common.DrawableUtil
import com.selvivan.common.NotificationPermissionWrapper
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.bindToFullScreenSpinner
import com.selvivan.databinding.TourDownloadBinding
import com.selvivan.download.DownloadService
import com.selvivan.download.TourDownloadStatus
import com.selvivan.download.TourSizeInfo
import com.selvivan.map.ui.MapActivity
import com.selvivan.resource.Resource
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints

class TourDownloadActivity : BaseActivity() {

    private lateinit var binding: TourDownloadBinding
    val model: TourDownloadViewModel by viewModels()
    /**
     * Download clicks go through this wrapper instead of opening the dialog directly; the lambda
     * is what finally runs.
     */
    private val showDownloadDialogWrapper = NotificationPermissionWrapper(this) {
        showDownloadDialogWithNotificationPermission()
    }

    companion object {

        private const val TOUR_ID_PARAM = "tourId"

        fun show(context: Context, tourId: TourId) {
            val intent = createIntent(context, tourId)
            context.startActivity(intent)
        }

        fun createIntent(context: Context, tourId: TourId): Intent {
            val intent = Intent(context, TourDownloadActivity::class.java)
            intent.putExtra(TOUR_ID_PARAM, tourId.value)
            // With these flags an existing instance is brought to the front instead of stacking a
            // new one, so a new tour id arrives through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = setContentViewFromBinding(TourDownloadBinding::inflate)

        // Nothing can be stored without external storage, so an alert is shown and the activity
        // finishes from its callback; the early return leaves listeners and observers unset.
        if (!Resource.isSdCardAvailable()) {
            alert(msg(R.string.download_no_sd_card)) {
                finish()
            }
            return
        }

        initListeners()

        model.tourWithPoints.observe(this, androidx.lifecycle.Observer {
            initWithTour(it)
        })
        model.sizeInfo.observe(this, androidx.lifecycle.Observer {
            updateWithSizeInfo(it)
        })
        // For the current tour, this picks the status LiveData whose tourId matches from the
        // service's list, or a LiveData holding null, meaning not downloading. Both switchMaps
        // re-wire when the tour or the list changes, and distinctUntilChanged drops repeated equal
        // statuses.
        model.tourWithPoints.switchMap { tour ->
            DownloadService.downloadStatus.switchMap { downloadStatus ->
                downloadStatus.firstOrNull { it.value?.tourId == tour.id }
                    ?: MutableLiveData<TourDownloadStatus?>(null)
            }
        }.distinctUntilChanged().observe(this, androidx.lifecycle.Observer {
            updateProgress(it)
        })
        model.loadingInfo.bindToFullScreenSpinner(this)
        model.secondaryLoadingInfo.observe(this, androidx.lifecycle.Observer {
            binding.loadingSpinner.visibility = if (it.loading) View.VISIBLE else View.GONE
        })

        // After recreation the ViewModel still holds the loaded tour, so only a fresh start reads
        // the intent.
        if (savedInstanceState == null) {
            loadTourFromIntentParameters()
        }
    }

    private fun initListeners() {
        binding.download.setOnClickListener {
            showDownloadDialogWrapper.execute()
        }
        DrawableUtil.tintTopIcon(
            resources,
            binding.download,
            R.drawable.ic_file_download_dark_24dp,
            R.color.icon_dark
        )
        binding.delete.setOnClickListener {
            deleteResources()
        }
        DrawableUtil.tintTopIcon(
            resources,
            binding.delete,
            R.drawable.ic_delete_white_24dp,
            R.color.icon_dark
        )
        binding.cancel.setOnClickListener {
            // The secondary spinner shows at once and is hidden by updateWithSizeInfo once the
            // status turns null and size info is reloaded.
            model.secondaryLoadingInfo.value = LoadingInfo.loadingNoText
            model.tourWithPoints.value?.let {
                DownloadService.cancelDownload(it.id)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setIntent(intent)

        loadTourFromIntentParameters()
    }

    private fun loadTourFromIntentParameters() {
        // The extra must be present, as createIntent always puts it; otherwise the non-null
        // assertion throws.
        val tourId = TourId(intentParameters.getString(TOUR_ID_PARAM)!!)
        model.load(tourId)
    }

    private fun deleteResources() {
        model.removeDownloadedData()
    }

    fun showDownloadDialogWithNotificationPermission() {
        // The dialog opens only when both the tour and its size info are loaded; before that a
        // click does nothing.
        model.tourWithPoints.value?.also { tour ->
            model.sizeInfo.value?.also { sizeInfo ->
                showDownloadDialog(tour, sizeInfo)
            }
        }
    }

    private fun showDownloadDialog(tour: TourWithPoints, sizeInfo: TourSizeInfo) {
        // with large map data and incomplete resources, ask whether to download only audio and image data or everything
        if (!sizeInfo.resources.downloadedCompletely && sizeInfo.mapData.expectedOverallSize >= 500 * 1024) {
            AlertDialog.Builder(this).apply {
                setTitle(msg(R.string.download_download_map_data_question))
                setItems(arrayOf(msg(R.string.download_only_audio_and_image_data), msg(R.string.download_download_everything))
                ) { _, which ->
                    DownloadService.startDownload(this@TourDownloadActivity, tour.tour.id, tour.tour.language,
                        which == 1)
                }
                create()
                show()
            }
        }
        else {
            DownloadService.startDownload(this, tour.tour.id, tour.tour.language, true)
        }
    }

    private fun updateProgress(downloadStatus: TourDownloadStatus?) {
        binding.progressContainer.visibility = if (downloadStatus != null) View.VISIBLE else View.GONE
        binding.notInProgressContainer.visibility = if (downloadStatus != null) View.GONE else View.VISIBLE
        if (downloadStatus == null) { // no running download, update size info in order for delete button to show
            model.updateSizeInfo()
        }
        else {
            binding.progress.progress = downloadStatus.percentageComplete
            binding.progressLabel.text = downloadStatus.progressInMegabytes
        }
    }

    private fun initWithTour(tour: TourWithPoints) {
        headerView?.setSubtitle(tour.tour.title)
    }

    private fun updateWithSizeInfo(sizeInfo: TourSizeInfo) {
        binding.resourcesSize.text = Resource.readableSize(sizeInfo.resources.overallSize)
        binding.resourcesDownloadedSize.text = Resource.readableSize(sizeInfo.resources.downloadedSize)
        binding.mapDataSize.text = Resource.readableSize(sizeInfo.mapData.expectedOverallSize)
        binding.mapDataDownloadedSize.text = Resource.readableSize(sizeInfo.mapData.downloadedSize)

        // Also hides the spinner shown by cancel, because a finished or cancelled download leads
        // here through updateSizeInfo.
        binding.loadingSpinner.visibility = View.GONE

        // Delete appears as soon as anything is stored; a downloadedSize of 0 hides it.
        binding.delete.visibility = if (sizeInfo.downloadedSize > 0) View.VISIBLE else View.GONE

        binding.download.visibility = if (sizeInfo.isSomethingToDownload) View.VISIBLE else View.GONE
        // Once resources are complete, the label names only map data as what is left to fetch.
        binding.download.text = msg(
            if (sizeInfo.resources.downloadedCompletely)
                R.string.download_download_map_data else R.string.download_download_data)
    }


    /**
     * Without a loaded tour this falls back to the base map; otherwise it shows the whole tour
     * focused on its first point, or on no point if the list is empty.
     */
    override fun showMap() {
        val tour = model.tourWithPoints.value
        if (tour == null)
            super.showMap()
        else
            MapActivity.showFullTour(this, tour.tour, pointToShow = tour.points.firstOrNull()?.id)
    }

    override fun shouldShowMapButton(): Boolean {
        return true
    }

}
