/*
 * Describes a purchase event, code "vp", with a level, a session, an amount, a price category, a
 * type and an id, plus an optional list of items in progress. json builds a new org.json object on
 * each read, passes the price to putCategory and leaves out inProgress when it is null or empty.
 * toString gives an indented listing of the same data. equals and hashCode leave out timestamp and
 * code.
 */
package app.analytics.purchase

import app.analytics.event.Event
import app.analytics.event.EventCategory
import org.json.JSONArray
import org.json.JSONObject
import util.json.putCategory

data class PurchaseEvent(
    val level: Int,
    val sessionId: Long,
    val purchaseAmount: Long,
    val purchasePrice: EventCategory,
    val purchaseType: String,
    val purchaseId: String,
    val inProgress: List<String>?
) : Event {

    override val code: String = "vp"
    /**
     * Taken at construction, so two events with the same data but built at different times are
     * still equal.
     */
    val timestamp: Long = System.currentTimeMillis()

    override val json: String get() =
        JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            accumulate("sessionId", sessionId)
            accumulate("purchaseAmount", purchaseAmount)
            // putCategory receives this object as its target, so the price is written into the
            // event's own JSON.
            putCategory("purchasePrice", purchasePrice, this)
            accumulate("purchaseType", purchaseType)
            accumulate("purchaseId", purchaseId)
            // A non-empty list becomes a JSONArray in list order, for example ["a","b"] gives
            // "inProgress":["a","b"].
            inProgress?.takeIf { it.isNotEmpty() }?.let { inProgress ->
                accumulate("inProgress", JSONArray().apply {
                    inProgress.forEach { put(it) }
                })
            }
        }.toString()

    override fun toString() = StringBuffer().apply {
        append("\n\t code: $code\n")
        append("\t timestamp: $timestamp\n")
        append("\t level: $level\n")
        append("\t sessionId: $sessionId\n")
        append("\t purchaseAmount: $purchaseAmount\n")
        // The price heading and its entries appear only when its resource map has entries.
        if (purchasePrice.resource.isNotEmpty()) {
            append("\t purchasePrice: \n")
            purchasePrice.resource.forEach {
                append("\t\t parameter key: ${it.key} value: ${it.value}\n")
            }
        }
        append("\t purchaseType: $purchaseType\n")
        append("\t purchaseId: $purchaseId\n")
        inProgress?.takeIf { it.isNotEmpty() }?.let { inProgress ->
            append("\t inProgress: $inProgress\n")
        }
    }.toString()

    /**
     * Mixes fields with a factor of 31 in equals' order, but for the price it hashes the resource
     * map rather than the whole category; a null inProgress adds 0.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + purchaseAmount.hashCode()
        result = 31 * result + purchasePrice.resource.hashCode()
        result = 31 * result + purchaseType.hashCode()
        result = 31 * result + purchaseId.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (purchaseAmount != other.purchaseAmount) return false
        if (purchasePrice != other.purchasePrice) return false
        if (purchaseType != other.purchaseType) return false
        if (purchaseId != other.purchaseId) return false
        if (inProgress != other.inProgress) return false
        return true
    }
}
