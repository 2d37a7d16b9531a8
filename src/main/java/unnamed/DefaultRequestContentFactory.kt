/*
 * Wraps a JSON body in JsonRequestContent together with an ordered map of identifier entries built
 * from the given Identifiers.
 */
package unnamed

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.network.IRequestContent
import backend.identification.JsonRequestContent

class DefaultRequestContentFactory : RequestContentFactory {
    override fun createContent(json: String, identifiers: Identifiers): IRequestContent =
        JsonRequestContent(
            json,
            LinkedHashMap<String, String>().apply {
                put("DeviceId", identifiers.deviceId)
                identifiers.previousDeviceId?.let { put("PreviousDeviceId", it) }
                identifiers.userId?.let { put("UserId", it) }
                identifiers.previousUserId?.let { put("PreviousUserId", it) }
                identifiers.eltenixId?.let { put("EltenixId", it.toString()) }
                identifiers.crossPlatformEltenixId?.let {
                    put(
                        "CrossPlatformEltenixId",
                        it.toString()
                    )
                }
                identifiers.eltenixIdTimestamp?.let { put("EltenixIdTimestamp", it.toString()) }
                put("X-Id-Encoding", "base64")
            }
        )
}
