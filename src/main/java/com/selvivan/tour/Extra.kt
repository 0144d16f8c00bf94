/*
 * Holds an extra with an id, an optional title and an optional image, and converts it to and from
 * JSON under the keys id, title and image. The image's derivates supply its resources, and an
 * extra without an image contributes an empty list.
 */
package com.selvivan.tour

import com.selvivan.common.Identifiable
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.resource.ImageDerivates
import com.selvivan.resource.ImageResource

/** An extra with an optional title and an optional image. */
data class Extra(
    override val id: ExtraId,
    val title: String?,
    val image: ImageDerivates?
) : JsonSerializable, Identifiable<ExtraId> {

    override fun toJson(): JsonBuilder {
        return JsonBuilder()
            .f(Extra.ID, id.value)
            .f(Extra.TITLE, title)
            .f(Extra.IMAGE, image)
    }

    fun allResources(): List<ImageResource> {
        return image?.allResources ?: emptyList()
    }

    /**
     * When the image key is absent, optField yields null and image stays null.
     */
    constructor(field: JsonField) : this(
        id = ExtraId(field.string(ID)),
        title = field.field(TITLE).optString(),
        image = field.optField(IMAGE)?.let { ImageDerivates(it) }
    )

    companion object {
        val ID = "id"
        val TITLE = "title"
        val IMAGE = "image"
    }
}
