/*
 * Records when an identified item was involved and maps it to and from JSON under "id" and "date";
 * the JSON constructor takes a function that rebuilds the typed id from its string.
 */
package com.selvivan.common

import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import hirondelle.date4j.DateTime

data class HistoryEntry<T : Id>(override val id: T, val date: DateTime) : Identifiable<T>, JsonSerializable {

    constructor(json: JsonField, idCreator: (String) -> T) : this(
        idCreator(json.string("id")),
        json.field("date").asDateTime()
    )

    override fun toJson(): JsonBuilder {
        return JsonBuilder().f("id", id).f("date", date)
    }
}
