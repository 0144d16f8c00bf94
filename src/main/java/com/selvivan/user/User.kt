package com.selvivan.user

import com.selvivan.json.JsonField
import com.selvivan.resource.ImageResource
import hirondelle.date4j.DateTime

data class User(
    val id: UserId,
    val username: String,
    val name: String,
    val company: String?,
    val dateOfRegistration: DateTime,
    val description: String,
    val city: String?,
    val countryCode: String,
    val website: String?,
    val mediumImage: ImageResource?,
    val bigImage: ImageResource?,
    val medium500Image: ImageResource?
) {

    /**
     * Company and website may be absent or null in the JSON; the three images may be missing,
     * giving null.
     */
    constructor(json: JsonField) : this(UserId(json.string("id")), json.string("username"), json.string("name"),
        json.field("company").optString(), json.field("dateOfRegistration").asDateTime(),
        json.string("description"), json.string("city"), json.string("countryCode"), json.field("website").optString(),
        json.optField("mediumImage")?.let { ImageResource.fromJson(it) },
        json.optField("bigImage")?.let { ImageResource.fromJson(it) },
        json.optField("medium500Image")?.let { ImageResource.fromJson(it) })

    /** If the user is having a company then this is the company. Otherwise it is the [name]. */
    val companyOrName get() = company ?: name

    /** If the user is having a company then this is the [name], otherwise it is `null`. */
    val contactPerson get() = if (company != null) name else null

    /**
     * Prefers the 500 medium image and falls back to the plain medium one; null when neither
     * exists.
     */
    val bestMediumImage get() = medium500Image ?: mediumImage

    companion object {

        /**
         * Username given to accounts that have been deleted.
         */
        const val DELETED_USERNAME = "[deleted]"

    }

}
