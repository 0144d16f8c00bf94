package com.selvivan.tour

import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.resource.ImageResource

/** A bundle of extras that provides additional utilities for handling these extras. */
data class ExtraBundle(
    val asList: List<Extra> = emptyList()
) : JsonSerializable {

    /** List all extras that contain images. */
    val withImages: List<Extra> by lazy {
        // Computed once on first access; asList is read-only, so the cached result stays valid.
        asList.filter { it.image != null }
    }

    fun allResources(): List<ImageResource> {
        val result = mutableListOf<ImageResource>()
        // Duplicates are kept when several extras reference the same image.
        asList.forEach { result.addAll(it.allResources()) }
        return result
    }

    override fun toJson(): JsonBuilder {
        return JsonBuilder().f(AS_LIST, asList)
    }

    /**
     * Reads the same AS_LIST key written by toJson.
     */
    constructor(json: JsonField) : this(
        asList = json.field(AS_LIST).toList().map { Extra(it) }
    )

    companion object {
        val AS_LIST = "asList"
    }
}
