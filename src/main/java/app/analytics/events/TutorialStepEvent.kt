/*
 * Tutorial step event with code tr that serializes level, session id, step and optional
 * in-progress ids to JSON. The timestamp is fixed when the event is built, so every json read
 * gives the same time. equals and hashCode compare every field except the timestamp.
 */
package app.analytics.events

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

class TutorialStepEvent(
        val level: Int,
        val sessionId: Long,
        val step: Int,
        val inProgress: List<String>?
):Event {

    val timestamp: Long = System.currentTimeMillis()

    override val json: String get() {
        val json = JSONObject()
        // On a fresh object, accumulate acts like put, since each key is added only once.
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("level", level)
        json.accumulate("sessionId", sessionId)
        json.accumulate("step", step)
        // A null and an empty inProgress both leave the key out, yet equals still treats null and
        // an empty list as different.
        if(inProgress != null && inProgress.isNotEmpty()){
            val jArr = JSONArray()
            for (id in inProgress)
                jArr.put(id)
            json.accumulate("inProgress", jArr)
        }
        return json.toString()
    }

    override val code: String get() {
       return "tr"
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: $code\n")
        sb.append("\t timestamp: $timestamp\n")
        sb.append("\t level: $level\n")
        sb.append("\t sessionId: $sessionId\n")
        sb.append("\t step: $step\n")
        if(inProgress != null && inProgress.isNotEmpty()){
            sb.append("\t inProgress: $inProgress\n")
        }
        return sb.toString()
    }

    /**
     * Example: level 2, sessionId 5, step 1 and inProgress null give 2, then 67, then 2078, then
     * 64418.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + step.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TutorialStepEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (step != other.step) return false
        if (inProgress != other.inProgress) return false

        return true
    }
}
