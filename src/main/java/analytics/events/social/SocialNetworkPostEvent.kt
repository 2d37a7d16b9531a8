/*
 * Builds the analytics event with code "sp" for a post to a social network, and serializes it with
 * its level, session and network.
 */
package analytics.events.social

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * A post to a social network, beside SocialNetworkEvent's connection; post is its reason.
 */
internal class SocialNetworkPostEvent(
    val level: Int,
    val sessionId: Long,
    val socialNetwork: String,
    val post: String,
    val inProgress: List<String>?
) : Event {

    override val code = "sp"

    /**
     * Taken once when the event is built, so every later read of json carries the same time.
     */
    val timestamp: Long = System.currentTimeMillis()

    override val json: String get() = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("socialNetwork", socialNetwork)
        accumulate("post", post)
        // inProgress is left out both when it is null and when it is empty; otherwise its strings
        // become a JSON array.
        inProgress?.let { if (it.isNotEmpty()) accumulate("inProgress", JSONArray(it)) }
    }.toString()
}
