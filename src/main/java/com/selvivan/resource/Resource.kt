package com.selvivan.resource

import android.content.Context
import android.os.Environment
import com.selvivan.http.ApiCallResult
import com.selvivan.http.HttpDownloadMonitor
import com.selvivan.http.HttpRequest
import com.selvivan.tour.TourId
import java.io.InputStream
import java.text.NumberFormat

/**
 * Interface to abstract from actual resources, e.g. graphics or audio files.
 */
interface Resource {

    val url: String

    val mediaType: MediaType

    val sizeInBytes: Long

    /** attempt to load this resource from the local cache. returns null if resource does not exist in local cache. */
    suspend fun getFromCache(context: Context): CachedMedia? {
        // Lookup is by [url], so resources sharing a URL share one cache entry.
        return CachedMedia.loadByUrl(url, context)
    }

    /** Remove this resource from the local cache. */
    suspend fun removeFromCache(context: Context) {
        CachedMedia.delete(url, context)
    }

    /** Asynchronously loads the resource behind [url] and converts it to a value of type [T] using [convertInputStream].
     * To be overridden if resources are not to be loaded from a given URL. */
    suspend fun <T> load(
        context: Context,
        monitor: HttpDownloadMonitor? = null,
        convertInputStream: suspend (InputStream) -> ApiCallResult<T>
    ): ApiCallResult<T> {
        // Default implementation ignores [context]; the request is a plain GET on [url] with no
        // headers.
        return HttpRequest(HttpRequest.HttpMethod.GET, url, emptyMap()).requestInputStream(monitor, convertInputStream)
    }

    /** Loads a resource from the given [url] and stores it in the local cache for later offline use. */
    suspend fun loadAndStoreOnSdCard(
        context: Context,
        tourId: TourId,
        monitor: HttpDownloadMonitor? = null
    ): ApiCallResult<CachedMedia> {
        // The stream is converted straight into a cache entry keyed by [url] and tagged with the
        // tour and media type.
        return load(context, monitor) { inputStream ->
            CachedMedia.create(url, inputStream, tourId, mediaType, context)
        }
    }

    companion object {

        fun sizeInMegabytes(sizeInBytes: Long): String {
            val numberFormat = NumberFormat.getNumberInstance()
            numberFormat.maximumFractionDigits = 2
            // Binary megabytes: 1572864 bytes gives 1.5, at most two fraction digits, with the
            // decimal separator of the default locale.
            return numberFormat.format(sizeInBytes.toDouble() / 1024 / 1024)
        }

        fun readableSize(sizeInBytes: Long): String {
            // Example: 2621440 bytes gives "2.5 MB" in an English locale.
            return "${sizeInMegabytes(sizeInBytes)} MB"
        }

        fun isSdCardAvailable(): Boolean {
            val state = Environment.getExternalStorageState()
            // Only the fully mounted state counts; read-only or shared storage returns false.
            return Environment.MEDIA_MOUNTED == state
        }
    }
}
