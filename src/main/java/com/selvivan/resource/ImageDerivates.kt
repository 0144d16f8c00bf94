package com.selvivan.resource

import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable

/**
 * Represents the derivate images of an original image
 * quadraticMiddle: quadratic image
 * medium: image with a medium size
 * width500: image with a width of 500px
 * quadraticDouble: quadratic image in double size
 *
 */
data class ImageDerivates(
    val quadraticMiddle: ImageResource?,
    val quadraticDouble: ImageResource?,
    val medium: ImageResource?,
    val width500: ImageResource?,
    val big: ImageResource?
) : JsonSerializable {

    /**
     * A list of all not-null [ImageResource]s
     */
    val allResources: List<ImageResource> = listOf(quadraticMiddle, quadraticDouble, medium, width500, big).filterNotNull()

    /**
     * Loads a serialized [ImageDerivates] from a JSON object
     */
    constructor(json: JsonField) : this(
        json.optField(QUADRATIC_MIDDLE)?.let { ImageResource(it) },
        json.optField(QUADRATIC_DOUBLE)?.let { ImageResource(it) },
        json.optField(MEDIUM)?.let { ImageResource(it) },
        json.optField(WIDTH_500)?.let { ImageResource(it) },
        json.optField(BIG)?.let { ImageResource(it) }
    )

    /**
     * Serializes this [ImageDerivates] into a JSON object
     */
    override fun toJson() = JsonBuilder()
        .f(BIG, big)
        .f(QUADRATIC_MIDDLE, quadraticMiddle)
        .f(QUADRATIC_DOUBLE, quadraticDouble)
        .f(MEDIUM, medium)
        .f(WIDTH_500, width500)

    companion object {
        // All five derivates are null, so allResources is an empty list for this instance.
        val EMPTY = ImageDerivates(null, null, null, null, null)

        // These keys are shared by the JSON constructor and toJson, so renaming one breaks reading
        // data that was written before.
        val QUADRATIC_MIDDLE = "quadraticM"
        val QUADRATIC_DOUBLE = "quadraticD"
        val BIG = "big"
        val MEDIUM = "medium"
        val WIDTH_500 = "w500"
    }
}
