/*
 * Builds a "pl" analytics event that carries typed profile values, and renders it as JSON or as
 * debug text. While serialising, each PeopleParameter subtype is unwrapped to its raw value: a
 * gender becomes its inner value, and an empty parameter becomes JSON null. As in CustomEvent, the
 * creation timestamp is left out of equals and hashCode.
 */
package people

import app.analytics.event.Event
import app.udid.JsonHelper
import org.json.JSONArray
import org.json.JSONObject

internal class PeopleEvent(
    val level: Long,
    val sessionId: Long,
    val parameters: Map<String, PeopleParameter>?,
    val inProgress: List<String>?
) : Event {
    override val code: String
        get() = "pl"
    /**
     * Read once at construction, so repeated json reads agree.
     */
    val timestamp: Long = System.currentTimeMillis()

    override val json: String get() {
        val jsonObject = JSONObject()
        with(jsonObject) {
            accumulate("code", "pl")
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            accumulate("sessionId", sessionId)

            // A null map is written as "parameters": null. An empty map still runs this block and
            // gives "parameters": {}.
            parameters?.let {
                val jsonParams = JSONObject()
                // Each of the six sealed subtypes has its own branch here.
                it.forEach { (key, paramValue) ->
                    when (paramValue) {
                        is PeopleParameterBoolean -> jsonParams.accumulate(key, paramValue.value)
                        is PeopleParameterString -> jsonParams.accumulate(key, paramValue.value)
                        is PeopleParameterLong -> jsonParams.accumulate(key, paramValue.value)
                        is PeopleParameterDouble -> jsonParams.accumulate(key, paramValue.value)
                        is PeopleParameterGender -> jsonParams.accumulate(key, paramValue.value.value)
                        is PeopleParameterEmpty -> jsonParams.accumulate(key, JSONObject.NULL)
                    }

                }
                accumulate("parameters", jsonParams)
            } ?: accumulate("parameters", JSONObject.NULL)

            // inProgress is left out when it is null or empty.
            if (!inProgress.isNullOrEmpty()) {
                val jsonArray = JSONArray()
                inProgress.forEach { param ->
                    jsonArray.put(param)
                }
                accumulate("inProgress", jsonArray)
            }
        }
        return jsonObject.toString()
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: pl\n")
        sb.append("\t timestamp: $timestamp\n")
        sb.append("\t level: $level\n")
        sb.append("\t sessionId: $sessionId\n")

        if (!parameters.isNullOrEmpty()) {
            sb.append("\t parameters: \n")
            // Each entry shows its key and the wrapper object turned into JSON, joined by ",\n"
            // with no trailing newline. That is why the inProgress line starts with "\n".
            sb.append(
                parameters.map {
                    "\t\tkey: " + it.key + " value: " + JsonHelper.toJson(
                        it.value
                    )
                }.joinToString(",\n")
            )
        }

        if (!inProgress.isNullOrEmpty()) sb.append("\n\t inProgress: $inProgress" + '\n')

        return sb.toString()
    }

    /**
     * The timestamp is left out, consistent with equals.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + parameters.hashCode()
        result = 31 * result + inProgress.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (parameters != other.parameters) return false
        if (inProgress != other.inProgress) return false

        return true
    }
}
