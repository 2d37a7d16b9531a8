/*
 * Wraps a JSON body and caller headers as an IRequestContent, exposing the body as UTF-8 bytes and
 * two header maps. Both maps set a JSON Content-type first, then copy the caller's headers, so a
 * caller entry with that same key replaces the default. The base64 variant encodes only the keys
 * in encodedHeaderKeys.
 */
package backend.identification

import android.util.Base64
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.IRequestContent
import java.io.UnsupportedEncodingException

class JsonRequestContent(val input: String,
                         val headers: Map<String, String>) : IRequestContent {
    /**
     * Only these header values are Base64-encoded in base64Headers; all others pass through
     * unchanged.
     */
    val encodedHeaderKeys: List<String> = listOf("DeviceId", "PreviousDeviceId", "UserId", "PreviousUserId")

    /**
     * Emptiness depends on the body string only; headers do not count.
     */
    override val isEmpty: Boolean get() = input.isEmpty()

    override val content: ByteArray get() = input.toByteArray(Charsets.UTF_8)

    override val header: Map<String, String> get() {
        val result = mutableMapOf<String, String>()
        result["Content-type"] = "application/json"
        result.putAll(headers)
        return result
    }

    override val base64Headers: Map<String, String> get() {
        val result = mutableMapOf<String, String>()
        result["Content-type"] = "application/json"

        headers.forEach {
            val (key, value) = it
            // The match is exact and case-sensitive, so a key like "deviceId" passes through
            // unencoded.
            if (key in encodedHeaderKeys) {
                // Base64 of the UTF-8 bytes, without line breaks
                val encodedValue = try {
                    // Base64.DEFAULT adds line breaks, so they are stripped to keep one header
                    // line; "abc" becomes "YWJj".
                    Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.DEFAULT).replace("\n", "")
                } catch (e: UnsupportedEncodingException) {
                    Logger.error("", e)
                    null
                }
                if (encodedValue != null)
                    result[key] = encodedValue
                else {
                    // If encoding fails, the raw value is still sent rather than dropping the
                    // header.
                    Logger.error("Can't encode header to base64 string [$value]", null)
                    result[key] = value
                }
            }
            else {
                result[key] = value
            }
        }
        return result
    }
}
