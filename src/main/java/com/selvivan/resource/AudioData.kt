/*
 * Holds up to three optional audio resources (main, high-quality and preview) and converts them to
 * and from JSON under fixed keys. The secondary constructor parses each key that is present with
 * AudioResource.fromJson and leaves absent ones null; toJson writes the same keys back.
 */
package com.selvivan.resource

import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable

data class AudioData(val audioFile: AudioResource?,
                     val hqAudioFile: AudioResource?,
                     val audioPreview: AudioResource?)
    : JsonSerializable {

    constructor(json: JsonField)
            : this(
            json.optField(AUDIO_FILE)?.let(AudioResource::fromJson),
            json.optField(HQ_AUDIO_FILE)?.let(AudioResource::fromJson),
            json.optField(AUDIO_PREVIEW)?.let(AudioResource::fromJson)
    )

    val hasPreview: Boolean
        get() = audioPreview != null

    companion object {
        val AUDIO_FILE = "audioFile"
        val HQ_AUDIO_FILE = "hqAudioFile"
        val AUDIO_PREVIEW = "audioPreview"

        /**
         * Shared instance with no audio at all, so hasPreview is false.
         */
        val empty = AudioData(null, null, null)
    }

    override fun toJson(): JsonBuilder =
            JsonBuilder()
                    .f(AUDIO_FILE, audioFile)
                    .f(HQ_AUDIO_FILE, hqAudioFile)
                    .f(AUDIO_PREVIEW, audioPreview)
}
