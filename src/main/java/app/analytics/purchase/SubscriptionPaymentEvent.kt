package app.analytics.purchase

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * SubscriptionPaymentEvent is event that helps server to understand how much and when
 * user had buy subscription's product in our app
 * @see Event
 */

class SubscriptionPaymentEvent(

	/**
	 * sessionId - current session identifier
	 */
	val sessionId: Long,

	/**
	 * level at which was payment making
	 */
	val level: Int,

	/**
	 * product's price
	 */
	val price: Double,

	/**
	 * transaction id
	 */
	val orderId: String,

	/**
	 * product id
	 */
	val productId: String,

	/**
	 * currency code like a "USD" for $
	 */
	val currencyCode: String,

	/**
	 * inProgress - list of levels in progress
	 */
	val inProgress: List<String>?
) : Event {

	/**
	 * Also used as the "code" field in json and toString.
	 */
	override val code = "sbs"

	/**
	 * event's timestamp
	 */
	val timestamp = System.currentTimeMillis()

	/**
	 * inProgress is written only when the list is neither null nor empty, so null and an empty
	 * list give the same JSON. There is no equals override, so two events compare by identity.
	 */
	override val json: String
		get() {
			val json = JSONObject()
			json.accumulate("code", code)
			json.accumulate("timestamp", timestamp)
			json.accumulate("sessionId", sessionId)
			json.accumulate("level", level)
			json.accumulate("price", price)
			json.accumulate("orderId", orderId)
			json.accumulate("productId", productId)
			json.accumulate("currencyCode", currencyCode)
			if (inProgress?.isNotEmpty() == true) {
				val array = JSONArray()
				for (s in inProgress) {
					array.put(s)
				}
				json.accumulate("inProgress", array)
			}
			return json.toString()
		}

	override fun toString(): String {
		val builder = StringBuffer()
		builder.append("\n\t code: $code\n")
		builder.append("\t timestamp: $timestamp\n")
		builder.append("\t level: $level\n")
		builder.append("\t sessionId: $sessionId\n")
		builder.append("\t price: $price\n")
		builder.append("\t orderId: $orderId\n")
		builder.append("\t productId: $productId\n")
		builder.append("\t currencyCode: $currencyCode\n")
		inProgress?.let { if (it.isNotEmpty()) builder.append("\t inProgress: $inProgress\n") }
		return builder.toString()
	}
}
