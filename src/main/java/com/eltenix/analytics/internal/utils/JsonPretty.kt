package com.eltenix.analytics.internal.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Indents JSON text for logs.
 */
object JsonPretty {

    /**
     * Returns the text indented by two spaces when it parses as a JSON object or array, otherwise
     * the text unchanged.
     */
    fun toPrettyJson(text: String): String {
        val trimmed = text.trim()
        return try {
            when {
                trimmed.startsWith("{") -> JSONObject(trimmed).toString(2)
                trimmed.startsWith("[") -> JSONArray(trimmed).toString(2)
                else -> text
            }
        } catch (e: JSONException) {
            text
        }
    }
}
