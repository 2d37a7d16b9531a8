/*
 * Describes a push interaction by code, time, push id, optional button and optional inProgress
 * text, producing both a log string and a JSON string that leave out absent optional fields the
 * same way.
 */
package app.analytics.event.event

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

data class PushEvent(override val code: String, val timestamp: Long, val pushId: Int, val button: String?, val inProgress: String?) : Event {
    override fun toString(): String {
        val str = StringBuffer()
        str.append("\n\t code: $code\n")
        str.append("\t timestamp: $timestamp\n")
        str.append("\t pushId: $pushId\n")
        if (button != null)
            str.append("\t button: $button\n")

        if (inProgress != null && inProgress.isNotEmpty())
            str.append("\t inProgress: $inProgress\n")
        return str.toString()
    }

    override val json: String get() {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("pushId", pushId)
        // Button is added whenever it is non-null, even if empty, unlike inProgress, which must
        // also have content.
        if (button != null)
            json.accumulate("button", button)

        if (inProgress != null && inProgress.isNotEmpty()) {
            val jsonArr = JSONArray()
            // One array element per character of inProgress.
            inProgress.forEach {
                jsonArr.put(it)
            }
            json.accumulate("inProgress", jsonArr)
        }

        return json.toString()
    }
}
