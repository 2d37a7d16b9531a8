/*
 * Records one progression step in a session, with level, name, outcome parameters and optional
 * spent and earned resource categories. The json getter builds a nested object with a parameters
 * child and hands both categories to putCategory, while toString lists only populated resources
 * and non-null parameters.
 */
package app.analytics.event.progression

import app.analytics.event.Event
import app.analytics.event.EventCategory
import util.json.putCategory
import org.json.JSONObject

data class ProgressionEvent(val sessionId: Long, val level: Int, val name: String, val parameters: ProgressionParameter, val spent: EventCategory?, val earned: EventCategory?) : Event {
    /**
     * Because code and timestamp are declared in the body, they sit outside equals, hashCode and
     * copy; copy re-runs the initializer, so a copied event gets a fresh timestamp.
     */
    override val code: String = "pe"
    val timestamp = System.currentTimeMillis()

    override val json: String get() {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)

        json.accumulate("sessionId", sessionId)
        json.accumulate("level", level)
        json.accumulate("name", name)

        val param = JSONObject()
        param.accumulate("success", parameters.success)
        // Source and difficulty are passed even when null, while duration below is added only when
        // set.
        param.accumulate("source", parameters.source)
        param.accumulate("difficulty", parameters.difficulty)

        if (parameters.duration != null)
            param.accumulate("duration", parameters.duration)

        json.accumulate("parameters", param)

        // Both categories are passed as they are, null included, to putCategory.
        putCategory("spent", spent, json)
        putCategory("earned", earned, json)

        return json.toString()
    }

    override fun toString(): String {
        val str = StringBuffer()
        str.append("\n\t code: $code\n")
        str.append("\t timestamp: $timestamp\n")
        str.append("\t sessionId: $sessionId\n")
        str.append("\t level: $level\n")
        str.append("\t name: $name\n")

        // A category whose resource collection is empty prints no heading at all.
        if (spent != null && spent.resource.isNotEmpty()) {
            str.append("\t spent: \n")
            spent.resource.forEach { res, a ->
                str.append("\t\tresource: ${res} amount: ${a} \n")
            }
        }

        if (earned != null && earned.resource.isNotEmpty()) {
            str.append("\t earned: \n")
            earned.resource.forEach { res, a ->
                str.append("\t\tresource: ${res} amount: ${a} \n")
            }
        }

        str.append("\t parameters:\n")
        str.append("\t\tsuccess: ${parameters.success} \n")

        if (parameters.duration != null)
            str.append("\t\tduration: ${parameters.duration} \n")

        if (parameters.difficulty != null)
            str.append("\t\tdifficulty: ${parameters.difficulty} \n")

        if (parameters.source != null)
            str.append("\t\tsource: ${parameters.source} \n")

        return str.toString()
    }
}
