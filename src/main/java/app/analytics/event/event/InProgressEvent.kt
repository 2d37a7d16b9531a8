/*
 * Serializes an in-progress push record to a JSON string for analytics and renders a tab-indented
 * text form for logs; both skip the inProgress field when it is null or empty.
 */
package app.analytics.event.event

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

data class InProgressEvent(override val code: String, val timestamp: Long, val pushId: Int, val inProgress: String?) : Event {
    override val json: String get() {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("pushId", pushId)

        // A String's forEach walks characters, so "ab" becomes a two-element array, one element
        // per character.
        if (inProgress != null && inProgress.isNotEmpty()) {
            val jsonArr = JSONArray()
            inProgress.forEach {
                jsonArr.put(it)
            }
            json.accumulate("inProgress", jsonArr)
        }

        return json.toString()
    }

    override fun toString(): String {
        val str = StringBuffer()
        str.append("\n\t code: $code\n")
        str.append("\t timestamp: $timestamp\n")
        str.append("\t pushId: $pushId\n")
        if (inProgress != null && inProgress.isNotEmpty())
            str.append("\t inProgress: $inProgress\n")
        return str.toString()
    }
}
