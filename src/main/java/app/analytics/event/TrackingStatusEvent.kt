/*
 * Records whether tracking is allowed, with the creation time in milliseconds, and renders it as
 * JSON with code "ts" or as an indented text dump. Equality looks only at trackingAllowed, so two
 * events created at different times compare equal.
 */
package app.analytics.event

import org.json.JSONObject

/**
 * Event that contains information about users's tracking status
 */
class TrackingStatusEvent(
	/**
	 * is tracking allowed
	 */
	val trackingAllowed: Boolean
) : Event {

	/**
	 * event's timestamp
	 */
	val timestamp = System.currentTimeMillis()

	override val code: String
		get() = "ts"

	override val json: String
		get() {
			val json = JSONObject()
			json.accumulate("code", "ts")
			json.accumulate("timestamp", timestamp)
			json.accumulate("trackingAllowed", trackingAllowed)
			return json.toString()
		}

	override fun toString(): String {
		val builder = StringBuffer()
		builder.append("\n\t code: ts\n")
		builder.append("\t timestamp: $timestamp\n")
		builder.append("\t trackingAllowed: $trackingAllowed\n")
		return builder.toString()
	}

	/**
	 * Gives 1 for allowed and 0 otherwise, matching equals, which ignores timestamp.
	 */
	override fun hashCode(): Int {
		return if (trackingAllowed) 1 else 0
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is TrackingStatusEvent) return false
		if (trackingAllowed != other.trackingAllowed) return false
		return true
	}
}
