/*
 * Snapshot of one tour download's progress, whose byte counts are turned into text and a
 * percentage for display.
 */
package com.selvivan.download

import com.selvivan.resource.Resource
import com.selvivan.tour.Tour
import com.selvivan.tour.TourId
import kotlin.math.roundToInt

data class TourDownloadStatus(
    val tourId: TourId,
    val tour: Tour?,
    val overallBytes: Long,
    val currentMapBytes: Long,
    val currentResourcesBytes: Long
) {
    private val currentBytes = currentMapBytes + currentResourcesBytes

    val progressInMegabytes =
        "${Resource.sizeInMegabytes(currentBytes)}/${Resource.sizeInMegabytes(overallBytes)} MB"

    /**
     * Map and resource bytes count together: 30 + 20 of 200 gives 25. Zero overall bytes yields 0
     * instead of NaN.
     */
    val percentageComplete =
        if (overallBytes == 0L)
            0
        else
            ((currentBytes.toDouble() / overallBytes) * 100).roundToInt()

    val tourTitle = tour?.title ?: "Tour"

    companion object {
        fun notStarted(tourId: TourId) =
            TourDownloadStatus(tourId, null, 0, 0, 0)
    }
}
