/*
 * Turns the backend's answer text into result objects: any exception while parsing is logged and
 * becomes Completed or ConfigErr instead of escaping to the caller.
 */
package backend.identification

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.ConfigErr
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONObject

/**
 * Parses the backend's answers: {"eltenixId", "crossPlatformEltenixId", "eltenixIdTimestamp"} or
 * {"retryAfter"} for identification, the configuration's JSON for a config request.
 */
class IdentificationParser : IdentificationSource {
    override fun identify(message: String): IdentificationResult = try {
        val json = JSONObject(message)
        // retryAfter wins over the ids, e.g. {"retryAfter":30} gives IdentificationRetry(30).
        if (json.has("retryAfter")) {
            IdentificationRetry(json.getLong("retryAfter"))
        } else {
            // An absent or null key gives null, e.g. {"eltenixId":5} gives EltenixIdentifiers(5,
            // null, null).
            EltenixIdentifiers(json.optLongOrNull("eltenixId"), json.optLongOrNull("crossPlatformEltenixId"), json.optLongOrNull("eltenixIdTimestamp"))
        }
    } catch (e: Exception) {
        Logger.error("[Backend Module] Can't read the identification answer", e)
        Completed
    }

    /**
     * Text that is not a JSON object, or an exclude entry that is not an array, ends up as
     * ConfigErr.
     */
    override fun loadConfig(message: String): BackendConfig = try {
        ConfigEntry.fromJson(message)
    } catch (e: Exception) {
        Logger.error("[Backend Module] Can't read the configuration", e)
        ConfigErr
    }

    /**
     * isNull is true both for a missing key and for a JSON null.
     */
    private fun JSONObject.optLongOrNull(name: String) = if (isNull(name)) null else getLong(name)
}
