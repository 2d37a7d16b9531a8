/*
 * Reports a level-up as an Event with code lu. It carries the session, the new level and four
 * optional resource categories. json adds each category through putCategory and adds the
 * in-progress list as an array. toString prints each category's resource map entry by entry.
 * equals and hashCode cover everything except the creation timestamp. spent, earned and bought are
 * var, so they can be replaced after construction, and replacing one changes equality.
 */
package app.analytics.event

import util.json.putCategory
import org.json.JSONArray
import org.json.JSONObject

class LevelUpEvent(val level: Int,
                   val sessionId: Long,
                   val balance: EventCategory?,
                   var spent: EventCategory?,
                   var earned: EventCategory?,
                   var bought: EventCategory?,
                   val inProgress: List<String>?) : Event {
    override val code = "lu"
    /**
     * Stamped at construction and left out of equality and hashing.
     */
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() {
            val o = JSONObject()
            o.accumulate("code", code)
            o.accumulate("timestamp", timestamp)
            o.accumulate("level", level)
            // Each category is handed to putCategory from util.json together with its key and the
            // target object o.
            putCategory("balance", balance, o)
            putCategory("spent", spent, o)
            putCategory("earned", earned, o)
            putCategory("bought", bought, o)
            o.accumulate("sessionId", sessionId)
            // The array is added only for a non-empty list, so a null list and an empty list both
            // omit inProgress.
            inProgress?.let {
                if (it.isNotEmpty()) {
                    val arr = JSONArray()
                    inProgress.forEach { v -> arr.put(v) }
                    o.accumulate("inProgress", arr)
                }
            }
            return o.toString()
        }

    override fun toString(): String {
        val builder = StringBuffer()
        builder.append("\n\t code: $code\n")
        builder.append("\t timestamp: $timestamp\n")
        builder.append("\t level: $level\n")
        builder.append("\t sessionId: $sessionId\n")
        // Categories with a null or empty resource map print nothing.
        balance?.resource?.let {
            if (it.isNotEmpty()) {
                builder.append("\t balance: \n")
                it.forEach { (i, v) -> builder.append("\t\tresource: $i amount: $v \n") }
            }
        }
        spent?.resource?.let {
            if (it.isNotEmpty()) {
                builder.append("\t spent: \n")
                it.forEach { (i, v) -> builder.append("\t\tresource: $i amount: $v \n") }
            }
        }
        earned?.resource?.let {
            if (it.isNotEmpty()) {
                builder.append("\t earned: \n")
                it.forEach { (i, v) -> builder.append("\t\tresource: $i amount: $v \n") }
            }
        }
        bought?.resource?.let {
            if (it.isNotEmpty()) {
                builder.append("\t bought: \n")
                it.forEach { (i, v) -> builder.append("\t\tresource: $i amount: $v \n") }
            }
        }
        if (!inProgress.isNullOrEmpty()) builder.append("\t inProgress: $inProgress\n")
        return builder.toString()
    }

    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        // Only each category's resource map is hashed, with 0 when the category or its map is
        // null, while equals compares the whole categories.
        result = 31 * result + (balance?.resource?.hashCode() ?: 0)
        result = 31 * result + (spent?.resource?.hashCode() ?: 0)
        result = 31 * result + (earned?.resource?.hashCode() ?: 0)
        result = 31 * result + (bought?.resource?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LevelUpEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        // Because spent, earned and bought are var, reassigning one after the event is stored in a
        // hash-based set or map changes its hashCode.
        if (balance != other.balance) return false
        if (spent != other.spent) return false
        if (earned != other.earned) return false
        if (bought != other.bought) return false
        if (inProgress != other.inProgress) return false
        return true
    }
}
