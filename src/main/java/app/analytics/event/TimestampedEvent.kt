/*
 * Minimal Event holding only a code, which defaults to al, and a timestamp, which defaults to the
 * time of construction. Unlike the other events, timestamp is a constructor value and part of
 * equality, so two default instances built a millisecond apart are unequal.
 */
package app.analytics.event

import org.json.JSONObject

class TimestampedEvent(override val code: String = "al", val timestamp: Long = System.currentTimeMillis()) : Event {

    override val json: String
        get() {
            val o = JSONObject()
            o.accumulate("code", code)
            o.accumulate("timestamp", timestamp)
            return o.toString()
        }

    override fun toString(): String {
        val builder = StringBuffer()
        builder.append("\n\t code: $code\n")
        builder.append("\t timestamp: $timestamp\n")
        return builder.toString()
    }

    override fun hashCode(): Int {
        return code.hashCode() * 31 + timestamp.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimestampedEvent) return false
        if (code != other.code) return false
        if (timestamp != other.timestamp) return false
        return true
    }
}
