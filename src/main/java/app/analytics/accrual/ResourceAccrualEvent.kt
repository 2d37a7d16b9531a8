/*
 * Describes an accrual event, code "ca", carrying a level, a session id and optional maps of
 * bought and earned categories keyed by source. json builds an org.json object each time it is
 * read and leaves out the maps when they are null or empty. toString gives an indented listing and
 * uses appendEntries for each map. Equality and hashing ignore timestamp.
 */
package app.analytics.accrual

import app.analytics.event.Event
import app.analytics.event.EventCategory
import org.json.JSONObject
import util.json.toJsonOrNull

data class ResourceAccrualEvent(
    val level: Int,
    val bought: Map<String, EventCategory>?,
    val earned: Map<String, EventCategory>?,
    val sessionId: Long
) : Event {
    override val code: String
        get() = "ca"
    /**
     * Set once when the object is constructed, and left out of equals and hashCode.
     */
    var timestamp: Long = System.currentTimeMillis()

    override val json: String get() =
        JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("level", level)

            // org.json put with a null value removes the key, so a category whose toJsonOrNull
            // yields null is dropped from the nested object.
            bought?.takeIf { it.isNotEmpty() }?.let { bought ->
                accumulate("bought", JSONObject().apply {
                    bought.forEach { accumulate(it.key, it.value.toJsonOrNull()) }
                })
            }

            earned?.takeIf { it.isNotEmpty() }?.let { earned ->
                accumulate("earned", JSONObject().apply {
                    earned.forEach { accumulate(it.key, it.value.toJsonOrNull()) }
                })
            }

            accumulate("sessionId", sessionId)
        }.toString()

    override fun toString() = StringBuffer().apply {
        append("\n\t code: $code\n")
        append("\t timestamp: $timestamp\n")
        append("\t level: $level\n")
        append("\t sessionId: $sessionId\n")

        bought?.takeIf { it.isNotEmpty() }?.let {
            append("\t bought: \n")
            appendEntries(it, this)
        }

        earned?.takeIf { it.isNotEmpty() }?.let {
            append("\t earned: \n")
            appendEntries(it, this)
        }
    }.toString()

    /**
     * Uses the same fields and order as equals and mixes them with a factor of 31, so equal events
     * hash alike regardless of timestamp.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + (bought?.hashCode() ?: 0)
        result = 31 * result + (earned?.hashCode() ?: 0)
        result = 31 * result + sessionId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResourceAccrualEvent) return false
        if (level != other.level) return false
        if (bought != other.bought) return false
        if (earned != other.earned) return false
        if (sessionId != other.sessionId) return false
        return true
    }

    // Writes each source followed by its resources and amounts
    fun appendEntries(map: Map<String, EventCategory>, buffer: StringBuffer) {
        // For example, {"shop" -> category with resource {"gold" -> 5}} gives one source line for
        // shop, then "resource: gold amount: 5".
        map.forEach { (key, value) ->
            buffer.append("\t\tsource: $key \n\t\tresources:\n")
            // This key and value shadow the source's.
            value.resource.forEach { (key, value) ->
                buffer.append("\t\t\tresource: $key amount: ${value} \n")
            }
        }
    }
}
