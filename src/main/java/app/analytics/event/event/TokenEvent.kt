/*
 * Carries a token with its permission flag and serializes it to JSON or to a multi-line log
 * string.
 */
package app.analytics.event.event

import app.analytics.event.Event
import org.json.JSONObject

data class TokenEvent(override val code: String, val timestamp: Long, val token: String, val isAllowed: Boolean) : Event {
    override val json: String get() {
        val json = JSONObject()
        // The JSON code is always the literal "pt", while toString prints the code property, so
        // the two can differ.
        json.accumulate("code", "pt")
        json.accumulate("timestamp", timestamp)
        json.accumulate("token", token)
        json.accumulate("isAllowed", isAllowed)

        return json.toString()
    }

    override fun toString(): String {
        val str = StringBuffer()
        str.append("\n\t code: $code\n")
        str.append("\t timestamp: $timestamp\n")
        str.append("\t token: $token\n")
        str.append("\t isAllowed: $isAllowed\n")

        return str.toString()
    }
}
