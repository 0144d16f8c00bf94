/*
 * Wraps a parsed org.json value so callers can walk it without exceptions. Looking up a field on
 * the wrong type, a missing name or a position past the end returns the shared INVALID sentinel,
 * which counts as null. A chain such as field("a").field(0).string("b") therefore ends in an empty
 * string instead of throwing. On a type mismatch, asInt and asLong fall back to 0, asDouble and
 * asBoolean throw, and the opt variants return null.
 */
package com.selvivan.json

import hirondelle.date4j.DateTime
import org.json.JSONArray
import org.json.JSONObject

open class JsonField(val value: Any?) {

    companion object {
        private object InvalidFieldValue
        // Returned for lookups of missing fields or out-of-range positions
        val INVALID = object : JsonField(InvalidFieldValue) {
            override fun isInvalid() = true
            override fun toString() = "[Invalid Field]"
        }
    }

    fun field(name: String): JsonField = if (value is JSONObject) {
        if (value.has(name)) JsonField(value[name]) else INVALID
    } else INVALID

    /**
     * Unlike field, a missing name gives null, so callers can use the elvis operator.
     */
    fun optField(name: String): JsonField? = if ((value is JSONObject) && value.has(name)) JsonField(value[name]) else null

    fun field(position: Int): JsonField = if (value is JSONArray) {
        if (position < value.length()) JsonField(value[position]) else INVALID
    } else INVALID

    /**
     * Non-string values are rendered with toString, so the number 5 becomes "5".
     */
    fun optString(): String? =
        if (isNull()) null else value as? String ?: value.toString()

    fun string(fieldName: String): String = field(fieldName).toString()

    fun asDouble(): Double = optNumber()?.toDouble() ?: throw IllegalArgumentException("The value $value does not represent a double!")

    fun asInt(): Int = optNumber()?.toInt() ?: 0
    fun asLong(): Long = optNumber()?.toLong() ?: 0

    fun optNumber(): Number? = value as? Number

    fun asDateTime(): DateTime {
        // Parses the text form, then drops the part below seconds.
        return DateTime(toString()).truncate(DateTime.Unit.SECOND)
    }

    fun asBoolean(): Boolean = optBoolean() ?: throw IllegalArgumentException("The value $value does not represent a boolean!")
    fun optBoolean(): Boolean? = value as? Boolean

    fun toList(): List<JsonField> = if (value is JSONArray) {
        val list = ArrayList<JsonField>()
        for (i in 0 until value.length()) list.add(JsonField(value[i]))
        list
    } else emptyList()

    fun toMap(): Map<String, JsonField> = if (value is JSONObject) {
        val map = LinkedHashMap<String, JsonField>()
        // LinkedHashMap keeps keys in the order the JSONObject iterates them.
        for (key in value.keys()) map[key] = JsonField(value[key])
        map
    } else emptyMap()

    override fun toString(): String = optString() ?: ""

    /**
     * JSON null arrives as the JSONObject.NULL object rather than Kotlin null, so both are
     * checked.
     */
    fun isNull() = (value == null) || (value == JSONObject.NULL) || isInvalid()

    open fun isInvalid() = false
}
