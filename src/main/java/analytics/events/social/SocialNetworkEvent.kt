/*
 * Models an analytics event naming a social network together with a level, a session id and an
 * optional list of in-progress names. It renders as a readable string or as JSON, both of which
 * include a timestamp read from the clock at construction. Equality and hashing use the four
 * constructor values only, so events built at different moments still match.
 */
package analytics.events.social

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

internal class SocialNetworkEvent(
    val level: Int,
    val sessionId: Long,
    val socialNetwork: String,
    val inProgress: List<String>?
) : Event {

    override val code = "sc"

    /**
     * Public but excluded from equals and hashCode, since it depends on when the object was
     * created.
     */
    val timestamp: Long = System.currentTimeMillis()

    override fun toString(): String = StringBuffer().apply {
        append("\n\t code: $code\n")
        append("\t timestamp: $timestamp\n")
        append("\t level: $level\n")
        append("\t sessionId: $sessionId\n")
        append("\t socialNetwork: $socialNetwork\n")
        // A null or empty list adds no inProgress line.
        inProgress?.let { if (it.isNotEmpty()) append("\t inProgress: $it\n") }
    }.toString()

    override val json: String get() = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("socialNetwork", socialNetwork)
        // Null or empty lists leave the inProgress key out of the JSON entirely.
        inProgress?.let {
            if (it.isNotEmpty()) accumulate(
                "inProgress",
                JSONArray().also { inProgressArray ->
                    it.forEach { inProgressItem -> inProgressArray.put(inProgressItem) }
                }
            )
        }
    }.toString()

    /**
     * Fields are folded in constructor order with multiplier 31, and a null list counts as 0.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + socialNetwork.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SocialNetworkEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (socialNetwork != other.socialNetwork) return false
        if (inProgress != other.inProgress) return false
        return true
    }
}
