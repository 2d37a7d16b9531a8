package app.analytics.event

import org.json.JSONArray
import org.json.JSONObject

/**
 * Event that described about users's referrer parameters
 */
class ReferralEvent(

	/**
	 * sessionId - current session's identifier
	 */
	val sessionId: Long,

	/**
	 * source for referral
	 */
	val source: String?,

	/**
	 * campaign for referral
	 */
	val campaign: String?,

	/**
	 * content for referral
	 */
	val content: String?,

	/**
	 * medium for referral
	 */
	val medium: String?,

	/**
	 * term for referral
	 */
	val term: String?,

	/**
	 * list of levels in progress (the passed value is not kept)
	 */
	inProgress: String?
) : Event {

	/**
	 * list of levels in progress, always null
	 */
	val inProgress: String? = null

	/**
	 * event's timestamp
	 */
	val timestamp = System.currentTimeMillis()

	/**
	 * Same code as the "code" field written by json; the two must be kept equal.
	 */
	override val code: String
		get() = "rf"

	/**
	 * Null fields are left out of the output, since accumulate with a null value adds no key. Only
	 * the code, timestamp and sessionId are always present.
	 */
	override val json: String
		get() {
			val json = JSONObject()
			json.accumulate("code", "rf")
			json.accumulate("timestamp", timestamp)
			json.accumulate("sessionId", sessionId)
			json.accumulate("source", source)
			json.accumulate("campaign", campaign)
			json.accumulate("content", content)
			json.accumulate("medium", medium)
			json.accumulate("term", term)
			if (inProgress?.isNotEmpty() == true) {
				val array = JSONArray()
				for (i in inProgress.indices) {
					array.put(inProgress[i])
				}
				json.accumulate("inProgress", array)
			}
			return json.toString()
		}

	/**
	 * Null fields are skipped, so the text lists only the fields that were set.
	 */
	override fun toString(): String {
		val builder = StringBuffer()
		builder.append("\n\t code: rf\n")
		builder.append("\t timestamp: $timestamp\n")
		builder.append("\t sessionId: $sessionId\n")
		source?.let { builder.append("\t source: $source\n") }
		campaign?.let { builder.append("\t campaign: $campaign\n") }
		content?.let { builder.append("\t content: $content\n") }
		medium?.let { builder.append("\t medium: $medium\n") }
		term?.let { builder.append("\t term: $term\n") }
		inProgress?.let { if (it.isNotEmpty()) builder.append("\t inProgress: $inProgress\n") }
		return builder.toString()
	}

	/**
	 * The timestamp is left out, so events with equal fields made at different times hash alike.
	 * This must stay in step with equals.
	 */
	override fun hashCode(): Int {
		var result = sessionId.hashCode()
		result = 31 * result + (source?.hashCode() ?: 0)
		result = 31 * result + (campaign?.hashCode() ?: 0)
		result = 31 * result + (content?.hashCode() ?: 0)
		result = 31 * result + (medium?.hashCode() ?: 0)
		result = 31 * result + (term?.hashCode() ?: 0)
		result = 31 * result + (inProgress?.hashCode() ?: 0)
		return result
	}

	/**
	 * Compares every field except the timestamp, matching hashCode.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ReferralEvent) return false
		if (sessionId != other.sessionId) return false
		if (source != other.source) return false
		if (campaign != other.campaign) return false
		if (content != other.content) return false
		if (medium != other.medium) return false
		if (term != other.term) return false
		if (inProgress != other.inProgress) return false
		return true
	}
}
