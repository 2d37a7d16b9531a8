/*
 * Describes a named analytics event stamped with the time it was created, and renders it either as
 * a JSON string or as tab-indented debug text. Equality and hashing compare level, session, name,
 * parameters and inProgress but ignore the timestamp, so two events with the same content made at
 * different moments are equal.
 */
package event

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

internal class CustomEvent(
    val level: Int,
    val sessionId: Long,
    val name: String,
    val parameters: Map<String, Any?>?,
    val inProgress: List<String>?
) : Event {

    override val code: String = "ce"

    /**
     * Read once when the object is built, so every read of json reports the same time.
     */
    val timestamp = System.currentTimeMillis()

    override val json: String get() {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("level", level)
        json.accumulate("sessionId", sessionId)
        json.accumulate("name", name)

        // When parameters is null or empty, the "parameters" key is left out entirely rather than
        // written as an empty object.
        if (!parameters.isNullOrEmpty()) {
            val jsonParameter = JSONObject()
            parameters.forEach { (key, value) ->
                jsonParameter.accumulate(key, value)
            }
            json.accumulate("parameters", jsonParameter)
        }

        if (!inProgress.isNullOrEmpty()) {
            val jsonInProgress = JSONArray()
            inProgress.forEach { param ->
                jsonInProgress.put(param)
            }
            json.accumulate("inProgress", jsonInProgress)
        }
        return json.toString()
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: $code\n")
        sb.append("\t timestamp: $timestamp\n")
        sb.append("\t level: $level\n")
        sb.append("\t sessionId: $sessionId\n")
        sb.append("\t name: $name\n")

        if (!parameters.isNullOrEmpty()) {
            sb.append("\t parameters: \n")
            parameters.forEach { parameter ->
                if (parameter.key.isNotEmpty()) {
                    sb.append("\t\tparameter key: ${parameter.key}" + " value: ${parameter.value}" + " \n")
                }
            }
        }

        if (!inProgress.isNullOrEmpty()) sb.append("\t inProgress: $inProgress" + '\n')

        return sb.toString()
    }

    /**
     * The timestamp is excluded here to match equals, so equal events hash alike.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + parameters.hashCode()
        result = 31 * result + inProgress.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (name != other.name) return false
        if (parameters != other.parameters) return false
        if (inProgress != other.inProgress) return false
        return true
    }
}
