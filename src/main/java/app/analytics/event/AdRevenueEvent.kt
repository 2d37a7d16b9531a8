/*
 * Records one ad revenue report as an Event. The constructor takes the values and stamps the
 * creation time. json builds a JSONObject with code, timestamp and every field, and toString gives
 * a tab-indented dump for logs. equals and hashCode cover the constructor values but not
 * timestamp, so two reports with the same values made at different moments count as equal.
 */
package app.analytics.event

import org.json.JSONArray
import org.json.JSONObject

class AdRevenueEvent(val sessionId: Long, val adNetwork: String, val revenue: Double, val source: String?,
                     val placement: String?, val adUnit: String?, val inProgress: List<String>?) :  Event {
    override val code = "adrv"
    /**
     * Set once when the object is built, then read by json and toString; it is never compared.
     */
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() {
            val o = JSONObject()
            o.accumulate("code", code)
            o.accumulate("timestamp", timestamp)
            o.accumulate("sessionId", sessionId)
            o.accumulate("ad_network", adNetwork)
            o.accumulate("revenue", revenue)
            o.accumulate("source", source)
            o.accumulate("placement", placement)
            o.accumulate("ad_unit", adUnit)
            // inProgress is written as a JSON array only when it has at least one entry, so a null
            // list and an empty list both leave the key out.
            inProgress?.let { if (it.isNotEmpty()) {
                val arr = JSONArray()
                inProgress.forEach {v -> arr.put(v) }
                o.accumulate("inProgress", arr) }
            }
            return o.toString()
        }

    override fun toString(): String {
        val builder = StringBuffer()
        builder.append("\n\t code: $code\n")
        builder.append("\t timestamp: $timestamp\n")
        builder.append("\t sessionId: $sessionId\n")
        builder.append("\t ad_network: $adNetwork\n")
        builder.append("\t revenue: $revenue\n")
        // Null optional fields are skipped here, so the dump lists only the values that are
        // present.
        if (source != null) builder.append("\t source: $source\n")
        if (placement != null) builder.append("\t placement: $placement\n")
        if (adUnit != null) builder.append("\t ad_unit: $adUnit\n")
        if (!inProgress.isNullOrEmpty()) builder.append("\t inProgress: $inProgress\n")
        return builder.toString()
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + adNetwork.hashCode()
        result = 31 * result + revenue.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (placement?.hashCode() ?: 0)
        result = 31 * result + (adUnit?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRevenueEvent) return false
        if (sessionId != other.sessionId) return false
        if (adNetwork != other.adNetwork) return false
        // Using compareTo rather than == keeps equality in line with Double.hashCode: NaN revenues
        // are equal to each other, while 0.0 and -0.0 are not.
        if (revenue.compareTo(other.revenue) != 0) return false
        if (source != other.source) return false
        if (placement != other.placement) return false
        if (adUnit != other.adUnit) return false
        if (inProgress != other.inProgress) return false
        return true
    }
}
