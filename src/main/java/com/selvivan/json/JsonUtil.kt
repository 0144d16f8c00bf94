/*
 * Parses JSON text into JsonField and builds JSONArray values from lists. A leading "[" selects an
 * array; any other text is parsed as an object. Failures in parsing or in a caller's converter are
 * logged and turned into null rather than propagated.
 */
package com.selvivan.json

import com.selvivan.common.Id
import com.selvivan.common.Logging
import org.json.JSONArray
import org.json.JSONObject

object JsonUtil: Logging {

    fun parse(json: String?): JsonField? {
        if(json == null) return null
        try {
            // Only the first character is checked, with no whitespace trimmed.
            return if(json.startsWith("[")) JsonField(JSONArray(json)) else JsonField(JSONObject(json))
        } catch(t: Throwable) {
            t.printStackTrace()
            logError("Could not parse json (${t.message}): $json", t)
            return null
        }
    }

    /**
     * Returns null both when parsing fails and when the converter throws, so callers cannot tell
     * the two apart.
     */
    fun <T> parseAndConvertCatchingExceptions(json: String, converter: (JsonField) -> T): T? {
        val parsed = parse(json)
        return if(parsed != null) {
            try {
                converter(parsed)
            } catch(t: Throwable) {
                logError("Could not convert json object: ${t.message}", t)
                null
            }
        } else null
    }

    fun jsonArrayFromList(list: List<JSONObject>): JSONArray {
        val json = JSONArray()
        for (item in list) {
            json.put(item)
        }
        return json
    }

    fun jsonArrayFromStringList(list: List<String>): JSONArray {
        val json = JSONArray()
        for (item in list) {
            json.put(item)
        }
        return json
    }

    /**
     * Writes each id's value into an array and returns its compact text.
     */
    fun <T: Id> asJsonString(ids: List<T>): String {
        val json = JSONArray()
        ids.forEach {
            json.put(it.value)
        }
        return json.toString()
    }
}
