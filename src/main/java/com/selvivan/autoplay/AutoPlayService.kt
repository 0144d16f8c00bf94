/*
 * Runs a foreground service that follows one tour: the tour id from the start intent is loaded
 * into tourWithPoints, and each location fix then picks the nearest unfinished station while audio
 * is idle. Outside that station's play radius it posts a distance status and notification; inside
 * the radius it starts playback and opens the station screen. Audio state changes for the same
 * tour switch the status between playing and looking for the next station. The companion exposes
 * the tour id and status LiveData, plus a static handle to the running instance.
 */
package com.selvivan.autoplay

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.selvivan.R
import com.selvivan.audioplayer.AudioPlayerService
import com.selvivan.audioplayer.AudioPlayerState
import com.selvivan.common.BaseService
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.LocationUpdatesProvider
import com.selvivan.geodata.LocationUtil
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.FinishedTourPointsStore
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.Tour
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.details.TourPointDetailsActivity
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AutoPlayService : BaseService() {

    private val notificationManager: AutoPlayNotificationManager by lazy { AutoPlayNotificationManager(this) }
    private val locationUpdatesProvider = LocationUpdatesProvider(this)
    /**
     * Tracks which points of a tour count as finished; it is passed to the nearest-station lookup
     * on every fix.
     */
    private val state: AutoPlayState by lazy {
        FinishedTourPointsStore(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Published so companion calls such as stopAutoPlay and
        // notifyFinishedStationsChangedForTour can reach the running service; cleared again in
        // onDestroy.
        instance.set(this)

        // Pairs each audio state with the current tour, so the handler only runs once a tour is
        // loaded, and drops a pair equal to the previous one.
        AudioPlayerService.stateLiveData
            .switchMap { state -> tourWithPoints.map { state to it } }
            .distinctUntilChanged()
            .observe(this) { (state, tour) ->
                audioPlayerStateChanged(state, tour)
            }

        locationUpdatesProvider.registerAvailableLocationListenersIfPermissionGranted(this::locationUpdateReceived)


        // Each non-null tour id loads the tour on the main thread; a failed load shows a toast and
        // stops the service, because no station can be matched without the points.
        tourId.observe(this) { tourId ->
            if (tourId != null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    val tourResult = TourWithPoints.getFromCacheOrApi(apiAccess, tourId, null)

                    when (tourResult) {
                        is ApiCallSuccess -> {
                            tourWithPoints.value = tourResult.value!!
                        }
                        is ApiCallFailure -> {
                            showToast(tourResult.errorAsString, true)
                            stopSelf()
                        }
                    }
                }
            }
        }

        // Evaluates the last known location as soon as a tour arrives, instead of waiting for the
        // next fix.
        tourWithPoints.observe(this) {
            updateWithLastLocation()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // A start carrying cancelAction in ActionParam only stops the service and never starts
        // tracking.
        if (intent?.getStringExtra(ActionParam) == cancelAction) {
            stopSelf()
            return Service.START_NOT_STICKY
        }

        // Any other start must carry TourIdParam; posting the id triggers the loading observer set
        // up in onCreate.
        val tourId = TourId(intent?.getStringExtra(TourIdParam)!!)
        Companion.tourId.postValue(tourId)
        status.postValue(Status(null, getString(R.string.autoplay_looking_for_next_station)))

        // startAutoPlay uses startForegroundService, so the service must promote itself to the
        // foreground here.
        startForeground(
            NotificationId,
            notificationManager.createNotificationAndChannel()
        )

        // Lets the system restart the service with the same tour id intent if the process is
        // killed.
        return Service.START_REDELIVER_INTENT
    }

    private val distances = RecentDistances()
    val tourWithPoints = MutableLiveData<TourWithPoints>()

    private fun updateWithLastLocation() {
        val lastLocation = LocationUtil.lastKnownLocation
        if (lastLocation != null) {
            locationUpdateReceived(lastLocation)
        }
    }

    /**
     * No new station is chosen while audio is active; when no unfinished station is left,
     * auto-play ends by stopping the service.
     */
    internal fun locationUpdateReceived(location: Location) {
        // nothing to do until the tour is loaded
        val tourWithPoints = tourWithPoints.value ?: return

        if (!AudioPlayerService.state.playingState.active) {
            val nextPoint = AutoPlayUtil.findNearestUnfinishedStation(GeoPoint(location), tourWithPoints, state, distances)

            if (nextPoint == null) {
                stopSelf()
            } else {
                handleNearStation(PointWithTour(nextPoint, tourWithPoints), location)
            }
        }
    }

    private fun handleNearStation(station: PointWithTour, currentLocation: Location) {
        // A positive value is the metres still left to the station's play radius. For example, 35
        // posts a status with that length, while 0 or -3 starts playback.
        val meterToAutoPlay = AutoPlayUtil.distanceToAutoPlayRadius(GeoPoint(currentLocation), station.point)

        if (meterToAutoPlay > 0) {
            val msg = msg(
                R.string.autoplay_distance_to,
                Tour.readableLength(meterToAutoPlay.toLong()),
                station.point.title
            )
            status.postValue(Status(station, msg))
            val notification = notificationManager.createNotification(msg, station)
            notificationManager.manager.notify(NotificationId, notification)
        } else { // else: play
            AudioPlayerService.play(station, this)

            val intent = TourPointDetailsActivity.createIntentForMapOrDetails(this, station.tourWithPoints, station.point)
            // The details screen is started from a service context, which needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Ignores audio events for points of other tours, so playback started elsewhere does not
     * overwrite this tour's status.
     */
    private fun audioPlayerStateChanged(state: AudioPlayerState, tour: TourWithPoints) {
        if (state.currentPoint?.tourId != tour.id) {
            return
        }

        if (state.playingState.active) {
            val msg = msg(R.string.autoplay_currently_playing)
            status.postValue(Status(state.currentPoint, msg))
            val notification = notificationManager.createNotification(msg, state.currentPoint)
            notificationManager.manager.notify(NotificationId, notification)
        } else {
            status.postValue(Status(null, getString(R.string.autoplay_looking_for_next_station)))
            notificationManager.manager.notify(NotificationId, notificationManager.createDefaultNotification())
        }
    }

    fun stopAutoPlay() {
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the static handle and tour id so companion queries report no running auto-play.
        instance.set(null)
        tourId.postValue(null)

        locationUpdatesProvider.destroy()
    }

    companion object {
        /**
         * Holds the running service or null; companion calls do nothing while it is null.
         */
        private val instance = AtomicReference<AutoPlayService?>(null)

        private val tourId = MutableLiveData<TourId?>(null)
        /**
         * Updated with postValue, so observers receive a new status on the main thread, not
         * synchronously.
         */
        private val status = MutableLiveData<Status?>(null)

        val currentTourId: LiveData<TourId?> = tourId
        val currentStatus: LiveData<Status?> = status

        /**
         * Reads the last applied value; an id posted moments ago may not be visible yet.
         */
        fun isCurrentTour(tourId: TourId): Boolean {
            return currentTourId.value == tourId
        }

        fun stopAutoPlay() {
            instance.get()?.stopAutoPlay()
        }

        /**
         * onStartCommand reads the id back from TourIdParam.
         */
        fun startAutoPlay(tourId: TourId, context: Context) {
            val intent = Intent(context, AutoPlayService::class.java)
            intent.putExtra(TourIdParam, tourId.value)
            ContextCompat.startForegroundService(context, intent)
        }

        fun notifyFinishedStationsChangedForTour(tourId: TourId) {
            // finished stations changed: re-check the last location, this may trigger the next station
            if (currentTourId.value == tourId) {
                instance.get()?.updateWithLastLocation()
            }
        }

        private const val NotificationId = 2000
        private const val TourIdParam = "tourId"
        const val cancelAction = "cancel"
        const val ActionParam = "autoPlayAction"

        const val DefaultDistanceInMetersForAutoPlay: Int = 20
    }

    /**
     * station is null while searching for the next point; text is the message shown both in the
     * status and in the notification.
     */
    data class Status(val station: PointWithTour?, val text: String)
}
