/*
 * Models a status snapshot made of a caller-supplied timestamp, a level and an optional list of
 * in-progress names. It renders as a readable multi-line string or as a JSON string, and compares
 * by value over all three fields.
 */
package analytics.events.general

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * Unlike most events, the timestamp is supplied by the caller, so it takes part in equals and
 * hashCode.
 */
internal class StatusEvent(
    val timestamp: Long,
    private val level: Int,
    private val inProgress: List<String>?
) : Event {

    override val code = "ss"

    override fun toString(): String = StringBuffer().apply {
        append("\n\t code: $code\n")
        append("\t timestamp: $timestamp\n")
        append("\t level: $level\n")
        // A null or empty list prints no inProgress line.
        inProgress?.let { if (it.isNotEmpty()) append("\t inProgress: $it\n") }
    }.toString()

    override val json: String get() = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        // The inProgress key is written only for a non-empty list, each name added to the array in
        // list order.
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
        var result = timestamp.hashCode()
        result = 31 * result + level.hashCode()
        // A null list adds 0, so it hashes the same as an absent list but not as an empty one,
        // whose hashCode is 1.
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatusEvent) return false
        if (timestamp != other.timestamp) return false
        if (level != other.level) return false
        if (inProgress != other.inProgress) return false
        return true
    }
}
