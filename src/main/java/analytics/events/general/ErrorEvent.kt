/*
 * Models an analytics event carrying a session id, a level, a length and an optional list of
 * in-progress names, and renders it as a readable multi-line string or as a JSON string. The
 * timestamp is taken from the clock when the object is built; it is printed and serialized but
 * left out of equals and hashCode.
 */
package analytics.events.general

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

internal class ErrorEvent(
    val sessionId: Long,
    private val level: Int,
    private val length: Long,
    private val inProgress: List<String>?
) : Event {

    /**
     * Captured at construction, so two events built from the same arguments at different moments
     * still compare equal.
     */
    private val timestamp: Long = System.currentTimeMillis()

    override val code = "ue"

    override fun toString(): String = StringBuffer().apply {
        append("\n\t code: $code\n")
        append("\t timestamp: $timestamp\n")
        append("\t sessionId: $sessionId\n")
        append("\t level: $level\n")
        append("\t length: $length\n")
        // A null or empty list is skipped, so neither value prints an inProgress line.
        inProgress?.let { if (it.isNotEmpty()) append("\t inProgress: $it\n") }
    }.toString()

    override val json: String get() = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("level", level)
        accumulate("length", length)
        // The key is omitted for null or empty lists, yet equals still tells null and an empty
        // list apart.
        inProgress?.let {
            if (it.isNotEmpty()) accumulate(
                "inProgress",
                JSONArray().also { inProgressArray ->
                    it.forEach { inProgressItem -> inProgressArray.put(inProgressItem) }
                }
            )
        }
    }.toString()

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + level.hashCode()
        result = 31 * result + length.hashCode()
        // A null list contributes 0; for example sessionId 1, level 0, length 0, inProgress null
        // gives ((1·31)+0)·31·31 = 29791.
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorEvent) return false
        if (sessionId != other.sessionId) return false
        if (level != other.level) return false
        if (length != other.length) return false
        if (inProgress != other.inProgress) return false
        return true
    }
}
