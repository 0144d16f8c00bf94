package com.selvivan.resource

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.selvivan.common.Logging
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallProcessingError
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.tour.TourId

import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * An image resource downloaded from the internet
 */
data class ImageResource(
    override val url: String,
    val width: Int,
    val height: Int,
    override val sizeInBytes: Long
) : Resource, JsonSerializable, Logging {
    /**
     * Holds the MediaType, which is [MediaType.IMAGE]
     */
    override val mediaType: MediaType
        get() = MediaType.IMAGE

    /**
     * Loads a serialized [ImageResource] from a JSON object
     */
    constructor(json: JsonField) : this(
        json.string(URL),
        json.field(WIDTH).asInt(),
        json.field(HEIGHT).asInt(),
        json.field(SIZE_IN_BYTES).asLong())

    /**
     * Serializes this [ImageResource] into a JSON object
     */
    override fun toJson() = JsonBuilder()
        .f(URL, url)
        .f(WIDTH, width)
        .f(HEIGHT, height)
        .f(SIZE_IN_BYTES, sizeInBytes)

    /**
     * Returns null when decoding fails or decodeStream yields no bitmap, and always closes the
     * stream, so callers must not reuse it.
     */
    private fun loadBitmap(resource: ImageResource, stream: InputStream): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val bitmapFactoryOptions: BitmapFactory.Options = BitmapFactory.Options()
            // These options only hint at purgeable, shareable bitmap memory and do not change the
            // decoded result.
            bitmapFactoryOptions.inPurgeable = true
            bitmapFactoryOptions.inInputShareable = true
            bitmap = BitmapFactory.decodeStream(stream, null, bitmapFactoryOptions)
        } catch (err: Throwable) {
            resource.logError("Error creating bitmap: ", err)
        } finally {
            // A failing close is only logged, so a successfully decoded bitmap is still returned.
            try {
                stream.close()
            } catch (err: Throwable) {
                resource.logError("Error closing image input stream:", err)
            }
        }
        return bitmap
    }

    /**
     * Turns a null decode into ApiCallProcessingError, so a broken image counts as a failed call
     * instead of a success holding null.
     */
    private fun loadBitmapAsApiCallResult(resource: ImageResource, stream: InputStream): ApiCallResult<Bitmap> {
        val bitmap = loadBitmap(resource, stream)
        return if (bitmap == null) ApiCallProcessingError("Error loading image") else ApiCallSuccess(bitmap)
    }

    /**
     * Every failure kind collapses to null, so callers of loadAsBitmap cannot tell a network error
     * from a decode error.
     */
    private fun handleApiCallResult(result: ApiCallResult<Bitmap?>): Bitmap? {
        return when (result) {
            is ApiCallSuccess -> result.value
            is ApiCallFailure -> null
        }
    }

    /**
     * Loads a bitmap from the SD card or if not available from the internet.
     */
    suspend fun loadAsBitmap(tourId: TourId?, context: Context): Bitmap? = withContext(Dispatchers.IO) {
        // Without an SD card nothing is cached, and every call downloads the image again.
        if (!Resource.isSdCardAvailable()) {
            // If the SD Card is not available, download the resource, but do not store
            // it on the SD Card.
            return@withContext handleApiCallResult(
                load(context, null) { stream: InputStream ->
                    loadBitmapAsApiCallResult(this@ImageResource, stream)
                })
        }

        // If the SD Card is available, try to first load the file from SD Card
        // we need the tourId to know, where to store it
        if (tourId != null) {
            // The cache lookup only runs with a tourId, which decides where the file is stored.
            val media = getFromCache(context)
            if (media != null) {
                // the resource exists on the SD Card, just load it
                return@withContext loadBitmap(this@ImageResource, media.asInputStream())
            }
        } else {
            // we do not have the tourId, so we just try to download it without storing it
            val dataResult = load(context, null) { stream: InputStream ->
                loadBitmapAsApiCallResult(this@ImageResource, stream)
            }
            // Without a tourId the image is downloaded but never stored, so a later call downloads
            // it again.
            return@withContext handleApiCallResult(dataResult)
        }

        // the media did not exist on the sd card, load and store it afterwards
        handleApiCallResult(loadAndStoreOnSdCard(context, tourId).map {
            // Reached only with a non-null tourId when the cache had no entry; the stored copy is
            // decoded after saving.
            loadBitmap(
                this@ImageResource,
                it.asInputStream()
            )
        })
    }

    /**
     * These keys name the JSON fields that the constructor reads and toJson writes.
     */
    companion object {
        val URL = "url"
        val WIDTH = "width"
        val HEIGHT = "height"
        val SIZE_IN_BYTES = "sizeInBytes"

        /**
         * Loads an [ImageResource] from [json]
         */
        fun fromJson(json: JsonField) = ImageResource(json)
    }
}
