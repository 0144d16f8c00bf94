/*
 * Maps media type strings to IMAGE or AUDIO, each with a default file ending.
 * extractFileNameEnding returns whatever follows the URL's last dot, or that default when the URL
 * contains no dot.
 */
package com.selvivan.resource

enum class MediaType (val typeAsString: String, val defaultFileNameEnding: String) {

    IMAGE("image", "png"),
    AUDIO("audio", "mp3");

    fun extractFileNameEnding(url: String): String {
        // For example, "x/y.mp3" yields "mp3", while a URL without any dot yields
        // defaultFileNameEnding.
        val lastIndexOfDot = url.lastIndexOf(".")
        return if(lastIndexOfDot == -1) {
            defaultFileNameEnding
        } else {
            url.substring(lastIndexOfDot + 1) // last "." is excluded
        }
    }

    companion object {

        // unknown type strings fall back to AUDIO
        fun fromString(str: String) : MediaType {
            for (mediaType in MediaType.values()) {
                if(mediaType.typeAsString == str) {
                    return mediaType
                }
            }
            return AUDIO
        }

    }

}
