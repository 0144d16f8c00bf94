/*
 * Describes one audio file by URL, duration in seconds and size in bytes, and converts it to and
 * from JSON. setResourceInMediaPlayer gives a MediaPlayer either a cached copy found through
 * getFromCache or the remote URL. Companion helpers turn a duration in seconds into an m:ss string
 * or a spoken phrase for TalkBack.
 */
package com.selvivan.resource

import android.content.Context
import android.content.res.Resources
import android.media.MediaPlayer
import android.net.Uri
import com.selvivan.R
import com.selvivan.common.Logging
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import java.text.NumberFormat
import java.util.Locale

data class AudioResource(override val url: String,
                    val lengthInSeconds: Int,
                    override val sizeInBytes: Long)
    : Resource, Logging, JsonSerializable {

    override val mediaType: MediaType = MediaType.AUDIO

    val lengthInMilliSeconds
        get() = lengthInSeconds * 1000

    /**
     * A cache hit hands the player the stored file by its path; a miss gives it the parsed URL,
     * and the player then fetches the audio itself.
     */
    suspend fun setResourceInMediaPlayer(mediaPlayer: MediaPlayer, context: Context) {
        val media = getFromCache(context)
        if (media == null) {
            val uri = Uri.parse(url)
            logInfo("Fetching audio from $url...")
            mediaPlayer.setDataSource(context, uri)
        } else {
            mediaPlayer.setDataSource(media.fileName)
        }
    }

    companion object {
        val URL = "url"
        val LENGTH_IN_SECONDS = "lengthInSeconds"
        val SIZE_IN_BYTES = "sizeInBytes"

        fun fromJson(json: JsonField)
                : AudioResource =
                AudioResource(
                        json.string(URL),
                        json.field(LENGTH_IN_SECONDS).asInt(),
                        json.field(SIZE_IN_BYTES).asLong()
                )

        /**
         * Example: 125 seconds gives 2 minutes and 5 seconds, padded with English digits to
         * "2:05"; the minutes are never padded.
         */
        fun formatAsMinutes(seconds: Int): String {
            val minutes = seconds / 60
            val secondsOfMinute = seconds % 60
            return ("$minutes:" + NumberFormat.getIntegerInstance(Locale.ENGLISH).run {
                minimumIntegerDigits = 2
                format(secondsOfMinute)
            })
        }

    /**
     * Example: 61 seconds joins the one-minute text, the "and" text and the one-second text with
     * spaces. Under a minute only the seconds part is returned, and zero seconds uses the plural
     * form.
     */
    fun audioLengthForTalkBack(seconds: Int, resources: Resources)
        : String {
            val minutes = seconds / 60
            val secondsOfMinute = seconds % 60
            var secondsText =
                    if (secondsOfMinute == 1) resources.getString(R.string.common_one_second)
                    else "$secondsOfMinute " + resources.getString(R.string.common_seconds)

            if (minutes != 0) {
                val minutesText =
                        if (minutes == 1) resources.getString(R.string.common_one_minute)
                        else "$minutes " + resources.getString(R.string.common_minutes)
                secondsText =
                        minutesText
                                .plus(" " + resources.getString(R.string.common_and))
                                .plus(" " + secondsText)
            }
            return secondsText
        }
    }

    override fun toJson(): JsonBuilder =
            JsonBuilder()
                    .f(URL, url)
                    .f(LENGTH_IN_SECONDS, lengthInSeconds)
                    .f(SIZE_IN_BYTES, sizeInBytes)
}
