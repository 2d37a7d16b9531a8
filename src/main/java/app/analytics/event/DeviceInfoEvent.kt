/*
 * Builds a snapshot of the device and its identifiers as an Event with code di. The constructor
 * takes every value and stamps the creation time. json and toString render the values but leave
 * out extraInt, and they also leave out any advertising id that is null or rejected by
 * isInvalidAdvertisingId. equals and hashCode compare every constructor value, including extraInt
 * and the raw advertising id, but not timestamp.
 */
package app.analytics.event

import com.eltenix.analytics.internal.utils.isInvalidAdvertisingId
import org.json.JSONObject

class DeviceInfoEvent(
        val osVersion: String,
        val os: String,
        val displayPpi: Int,
        val displayResolution: String,
        val displayDiagonal: Double,
        val manufacturer: String,
        val model: String,
        val timeZoneOffset: Int,
        // Taken into equality, but not serialized
        val extraInt: Int,
        val isLimitAdTrackingEnabled: Boolean,
        val userAgent: String,
        val androidId: String,
        val advertisingId: String?,
        val uuid: String,
        val instanceId: String) : Event {
    override val code = "di"
    /**
     * Creation time in milliseconds. It is not part of equality, so equal snapshots can carry
     * different timestamps.
     */
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() {
            val o = JSONObject()
            o.accumulate("code", code)
            o.accumulate("timestamp", timestamp)
            o.accumulate("osVersion", osVersion)
            o.accumulate("os", os)
            o.accumulate("displayPpi", displayPpi)
            o.accumulate("displayResolution", displayResolution)
            o.accumulate("displayDiagonal", displayDiagonal)
            o.accumulate("manufacturer", manufacturer)
            o.accumulate("model", model)
            o.accumulate("timeZoneOffset", timeZoneOffset)
            o.accumulate("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled)
            o.accumulate("userAgent", userAgent)
            o.accumulate("androidId", androidId)
            // The advertising id is written only when it is present and isInvalidAdvertisingId
            // returns false for it; otherwise the key is absent from the JSON.
            if (advertisingId != null && !advertisingId.isInvalidAdvertisingId())
                o.accumulate("advertisingId", advertisingId)
            o.accumulate("uuid", uuid)
            o.accumulate("instanceId", instanceId)
            return o.toString()
        }

    override fun toString(): String {
        val builder = StringBuffer()
        builder.append("\n\t code: $code\n")
        builder.append("\t timestamp: $timestamp\n")
        builder.append("\t osVersion: $osVersion\n")
        builder.append("\t os: $os\n")
        builder.append("\t displayPpi: $displayPpi\n")
        builder.append("\t displayResolution: $displayResolution\n")
        builder.append("\t displayDiagonal: $displayDiagonal\n")
        builder.append("\t manufacturer: $manufacturer\n")
        builder.append("\t model: $model\n")
        builder.append("\t timeZoneOffset: $timeZoneOffset\n")
        builder.append("\t isLimitAdTrackingEnabled: $isLimitAdTrackingEnabled\n")
        builder.append("\t userAgent: $userAgent\n")
        builder.append("\t androidId: $androidId\n")
        // Same rule as json: a null id makes the safe call yield null, which is not equal to
        // false, so nothing is printed.
        if (advertisingId?.isInvalidAdvertisingId()  == false )
            builder.append("\t advertisingId: $advertisingId\n")
        builder.append("\t uuid: $uuid\n")
        builder.append("\t instanceId: $instanceId\n")
        return builder.toString()
    }

    override fun hashCode(): Int {
        var result = osVersion.hashCode()
        result = 31 * result + os.hashCode()
        // Int fields are folded in as their own values and strings through their hashCode; each
        // step multiplies the running result by 31 first.
        result = 31 * result + displayPpi
        result = 31 * result + displayResolution.hashCode()
        result = 31 * result + displayDiagonal.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + timeZoneOffset
        result = 31 * result + extraInt
        // A Boolean adds 1 for true and 0 for false, which matches the plain != check in equals.
        result = 31 * result + if (isLimitAdTrackingEnabled) 1 else 0
        result = 31 * result + userAgent.hashCode()
        result = 31 * result + androidId.hashCode()
        // Hashes the raw advertising id, even one that json would drop, so it agrees with equals,
        // which also compares the raw value.
        result = 31 * result + (advertisingId?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + instanceId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceInfoEvent) return false
        if (osVersion != other.osVersion) return false
        if (os != other.os) return false
        if (displayPpi != other.displayPpi) return false
        if (displayResolution != other.displayResolution) return false
        // compareTo keeps this in line with displayDiagonal.hashCode, so a NaN diagonal equals
        // itself and 0.0 differs from -0.0.
        if (displayDiagonal.compareTo(other.displayDiagonal) != 0) return false
        if (manufacturer != other.manufacturer) return false
        if (model != other.model) return false
        if (timeZoneOffset != other.timeZoneOffset) return false
        if (extraInt != other.extraInt) return false
        if (isLimitAdTrackingEnabled != other.isLimitAdTrackingEnabled) return false
        if (userAgent != other.userAgent) return false
        if (androidId != other.androidId) return false
        // Two snapshots that differ only in an advertising id that both JSON outputs omit are
        // still unequal.
        if (advertisingId != other.advertisingId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        return true
    }
}
