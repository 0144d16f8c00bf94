package com.selvivan.tour

import com.selvivan.common.Identifiable
import com.selvivan.json.JsonField

/**
 * The result of a tour search in the selvivan api.
 *
 * @property[totalHits] total number of hits.
 * @property[results] list of the tours returned by the search.
 */
data class TourSearchResult(
    val totalHits: Long,
    val results: List<Item>
) {

    internal constructor(json: JsonField): this(
        json.field("totalHits").asLong(),
        json.field("results").toList().map { Item(it) }
    )

    /**
     * Represents a field used in a search.
     * [TITLE], [DESCRIPTION], [AUTHOR], [CITY], [POINT_TITLE], [POINT_DESCRIPTION]:
     * matching text can be found in a tour title, description, the authors name, or the city where
     * the tour takes place, the title of one of its tour points, or the description of
     * one of its tour points.
     * [UNKNOWN] represents a field unknown to the client.
     * @property[fieldName] the name of the search field.
     */
    enum class Field(val fieldName: String) {
        TITLE("title"),
        DESCRIPTION("description"),
        AUTHOR("author"),
        CITY("city"),
        POINT_TITLE("pointTitle"),
        POINT_DESCRIPTION("pointDescription"),
        UNKNOWN("unknown");

        companion object {
            /**
             * Field names that this client does not know map to UNKNOWN instead of throwing, so
             * newer search fields do not break parsing.
             */
            fun byFieldName(name: String): Field =
                values().firstOrNull { it.fieldName == name } ?: UNKNOWN
        }
    }

    /**
     * Search results item.
     *
     * @property[tour] the tour that matches the search term.
     * @property[matches] maps the search fields of the tour that match the
     *                    search term to string values that hold a part of the text that matches the
     *                    search term in the matching field.
     */
    data class Item(
        val tour: Tour,
        val matches: Map<Field, String>
    ): Identifiable<TourId> {

        /**
         * The item uses the id of its tour, so items can be matched by TourId.
         */
        override val id = tour.id

        /**
         * If several unknown field names occur, their keys all become UNKNOWN. mapKeys then keeps
         * only the last such value, so those matches collapse into a single entry.
         */
        internal constructor(json: JsonField): this(
            Tour.fromJson(json.field("tour")),
            json.field("matches").toMap()
                .mapValues { it.value.toString() }
                .mapKeys { Field.byFieldName(it.key) }
        )
    }

}
