/*
 * Loads a tour with its points for a download screen, publishes it and its download size through
 * LiveData, and can delete its downloaded data. Call load first: updateSizeInfo and
 * removeDownloadedData do nothing until tourWithPoints holds a value. loadingInfo tracks the first
 * load, and secondaryLoadingInfo tracks later size refreshes and deletion.
 */
package com.selvivan.download.ui

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selvivan.common.ui.BaseViewModel
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.loadingWhile
import com.selvivan.download.MapDownloadUtil
import com.selvivan.download.TourSizeInfo
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.Tour
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TourDownloadViewModel(app: Application): BaseViewModel(app) {

    val tourWithPoints = MutableLiveData<TourWithPoints>()
    val loadingInfo = MutableLiveData<LoadingInfo>(LoadingInfo.notLoading)
    val secondaryLoadingInfo = MutableLiveData(LoadingInfo.notLoading)
    val sizeInfo = MutableLiveData<TourSizeInfo>()

    fun load(tourId: TourId) {
        viewModelScope.launch {
            val tourWithPointsRes = loadingInfo.loadingWhile {
                TourWithPoints.getFromCacheOrApi(apiAccess, tourId = tourId, language = null)
            }
            // Nothing is published when the load gives null, so tourWithPoints and sizeInfo keep
            // their previous values.
            tourWithPointsRes?.also { tour ->
                tourWithPoints.value = tour
                sizeInfo.value = tour.sizeInfo(baseContext())
            }
        }
    }

    fun updateSizeInfo() {
        tourWithPoints.value?.also { tour ->
            viewModelScope.launch(Dispatchers.Main) {
                secondaryLoadingInfo.value = LoadingInfo.loadingNoText
                sizeInfo.value = tour.sizeInfo(baseContext())
                secondaryLoadingInfo.value = LoadingInfo.notLoading
            }
        }
    }

    fun removeDownloadedData() {
        tourWithPoints.value?.also { tour ->
            viewModelScope.launch {
                secondaryLoadingInfo.value = LoadingInfo.loadingNoText
                withContext(Dispatchers.IO) {
                    // coroutineScope waits for every parallel removal launched inside it, so the
                    // persisted tour data is deleted only after all downloaded resources are
                    // removed.
                    coroutineScope {
                        val currentSizeInfo = tour.sizeInfo(baseContext())
                        currentSizeInfo.resources.downloaded.forEach { res ->
                            launch {
                                res.removeFromCache(baseContext())
                            }
                        }
                    }
                    PersistentTourData.deleteByTourId(tour.tour.id, baseContext())
                    tour.sizeInfo(baseContext())
                }
                // Map tiles are removed after the IO block finishes.
                removeMapData(tour.tour)
                secondaryLoadingInfo.postValue(LoadingInfo.notLoading)
                // Recomputes sizeInfo so the screen shows the size after deletion.
                updateSizeInfo()
            }
        }
    }

    private fun removeMapData(tour: Tour) {
        MapDownloadUtil(app).deleteMapTiles(tour.id)
    }

}
