/*
 * Extensions on LiveData built on MediatorLiveData. One pairs each value with the value before it.
 * The other passes a value on only after the source has been quiet for a delay.
 */
package com.selvivan.common.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun <T> LiveData<T>.withPreviousValue(): LiveData<Pair<T?, T>> {
    val combined = MediatorLiveData<Pair<T?, T>>()
    combined.addSource(this) { newValue ->
        combined.value = Pair(combined.value?.second, newValue)
    }
    return combined
}

fun <T> LiveData<T>.debounce(
    duration: Long = 1000L, // Debounce duration in milliseconds
    coroutineScope: CoroutineScope
): MediatorLiveData<T> {
    val debouncedLiveData = MediatorLiveData<T>()
    var debounceJob: Job? = null

    debouncedLiveData.addSource(this) { value ->
        debounceJob?.cancel() // Cancel any pending job
        debounceJob = coroutineScope.launch {
            delay(duration)
            // Each new value cancels the pending job, so 1, 2 and 3 arriving within the duration
            // emit only 3. It reads the source's latest value.
            debouncedLiveData.value = this@debounce.value
        }
    }
    return debouncedLiveData
}
