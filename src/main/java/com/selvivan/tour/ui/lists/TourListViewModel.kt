/*
 * Holds the tour list settings in LiveData for observers. update applies a change to the current
 * value, publishes the result and returns it.
 */
package com.selvivan.tour.ui.lists

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.selvivan.common.ui.BaseViewModel

class TourListViewModel(app: Application) : BaseViewModel(app) {

    val settings : LiveData<TourListSettings> get() = _settings
    /**
     * This fallback is never stored, so settings emits nothing until update is first called.
     */
    val current : TourListSettings get() = _settings.value ?: TourListSettings(listType = ListType.NEAR_TOURS)
    private val _settings = MutableLiveData<TourListSettings>()

    /**
     * Assigning _settings.value is LiveData.setValue, so update must be called on the main thread.
     */
    fun update(change: (value: TourListSettings) -> TourListSettings): TourListSettings {
        val newValue = change(current)
        _settings.value = newValue
        return newValue
    }

}
