/*
 * Builds a JSONObject through chained calls that each return the same builder. Null arguments are
 * skipped, so the key stays absent instead of holding JSON null. Nested serializable values are
 * converted through their own builders and stored as objects or arrays. toJsonObj and toJsonField
 * return or wrap the live object, so later calls on the builder still change what they expose.
 */
package com.selvivan.json

import com.selvivan.common.DateUtil
import com.selvivan.common.Id
import hirondelle.date4j.DateTime
import org.json.JSONArray
import org.json.JSONObject

class JsonBuilder : JsonSerializable {

    private val json = JSONObject()

    fun f(key: String, v: String?) = apply { if (v != null) json.put(key, v) }
    fun f(key: String, v: Long?) = apply { if (v != null) json.put(key, v) }
    fun f(key: String, v: Int?) = apply { if (v != null) json.put(key, v) }
    fun f(key: String, v: Boolean?) = apply { if (v != null) json.put(key, v) }
    fun f(key: String, v: Double?) = apply { if (v != null) json.put(key, v) }
    fun f(key: String, v: Float?) = apply { if (v != null) json.put(key, v) }
    fun f(key: String, v: JSONObject?) = apply { if (v != null) json.put(key, v) }
    fun f(key: String, v: JsonBuilder?) = apply { if (v != null) json.put(key, v.toJsonObj()) }
    /**
     * The value goes to whichever overload matches its static type.
     */
    fun f(key: String, v: Id) = apply { f(key, v.value) }
    /**
     * Dates are stored as the string produced by DateUtil.formatWithTimeForStorage.
     */
    fun f(key: String, v: DateTime?) = apply { if (v != null) f(key, DateUtil.formatWithTimeForStorage(v)) }
    fun f(key: String, v: JsonSerializable?) = apply { if (v != null) f(key, v.toJson()) }

    /**
     * Each item becomes a nested object; an empty list still writes an empty array under the key.
     */
    fun <T : JsonSerializable> f(key: String, list: List<T>) = apply {
        val array = JSONArray()
        for (item in list) {
            array.put(item.toJson().toJsonObj())
        }
        json.put(key, array)
    }

    fun stringList(key: String, list: List<String>) = apply {
        val array = JSONArray()
        for (item in list) {
            array.put(item)
        }
        json.put(key, array)
    }

    /**
     * Copies every top-level key of obj into this object; keys already present are overwritten.
     */
    fun addAll(obj: JsonSerializable) = apply {
        val objJson = obj.toJson().toJsonObj()
        objJson.keys().forEach { key -> json.put(key, objJson.get(key)) }
    }

    fun toJsonObj(): JSONObject = json
    fun toJsonField() = JsonField(json)
    fun toCompactJsonString(): String = json.toString()
    /**
     * Indents each nesting level by four spaces.
     */
    fun toPrettyJsonString(): String = json.toString(4)

    override fun toString(): String = toCompactJsonString()
    override fun toJson(): JsonBuilder = this
}
