package app.udid

import analytics.packages.AppInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One key per field, named after the field; null fields are left out. Each feature string is
 * an event's JSON and goes into "features" as an object; one that does not parse is skipped.
 */
internal fun AppInfo.toJson(): JSONObject = JSONObject().apply {
    put("language", language)
    putOpt("appVersion", appVersion)
    putOpt("buildNumber", buildNumber)
    put("sdkVersion", sdkVersion)
    put("installTime", installTime)
    putOpt("storeId", storeId)
    putOpt("referrer", referrer)
    put("installationSource", installationSource)
    features?.let { list ->
        val array = JSONArray()
        list.forEach { feature ->
            try {
                array.put(JSONObject(feature))
            } catch (e: JSONException) {
                // not a JSON object: left out
            }
        }
        put("features", array)
    }
}
