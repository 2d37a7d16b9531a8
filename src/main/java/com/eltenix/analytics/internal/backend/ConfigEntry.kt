package com.eltenix.analytics.internal.backend

import org.json.JSONArray
import org.json.JSONObject

/**
 * The project's configuration, as the backend sends it and the project stores it. Intervals and
 * the session timeout are in milliseconds; exclude maps an event code to the excluded argument
 * values, an empty list excluding the whole event.
 */
data class ConfigEntry(
    val eventParamsCount: Int = 20,
    val countForRequest: Int = 100,
    val sbsConfigVersion: Long = 0,
    val userCounting: Boolean = false,
    val sessionTimeout: Long = 600000,
    val sendInterval: Long = 60000,
    val aliveInterval: Long = 60000,
    val currencyAccrualInterval: Long = 60000,
    val backgroundInterval: Long = 60000,
    val exclude: Map<String, List<Any>> = emptyMap()
) : BackendConfig() {

    fun toJson(): String = JSONObject()
        .put("eventParamsCount", eventParamsCount)
        .put("countForRequest", countForRequest)
        .put("sbsConfigVersion", sbsConfigVersion)
        .put("userCounting", userCounting)
        .put("sessionTimeout", sessionTimeout)
        .put("sendInterval", sendInterval)
        .put("aliveInterval", aliveInterval)
        .put("currencyAccrualInterval", currencyAccrualInterval)
        .put("backgroundInterval", backgroundInterval)
        .put("exclude", JSONObject(exclude.mapValues { JSONArray(it.value) }))
        .toString()

    companion object {
        fun defaultConfiguration() = ConfigEntry()

        /**
         * Keys that are absent keep their defaults. Throws JSONException on text that is not a
         * JSON object.
         */
        fun fromJson(text: String): ConfigEntry {
            val json = JSONObject(text)
            val defaults = ConfigEntry()
            val exclude = json.optJSONObject("exclude")
            return ConfigEntry(
                json.optInt("eventParamsCount", defaults.eventParamsCount),
                json.optInt("countForRequest", defaults.countForRequest),
                json.optLong("sbsConfigVersion", defaults.sbsConfigVersion),
                json.optBoolean("userCounting", defaults.userCounting),
                json.optLong("sessionTimeout", defaults.sessionTimeout),
                json.optLong("sendInterval", defaults.sendInterval),
                json.optLong("aliveInterval", defaults.aliveInterval),
                json.optLong("currencyAccrualInterval", defaults.currencyAccrualInterval),
                json.optLong("backgroundInterval", defaults.backgroundInterval),
                exclude?.keys()?.asSequence()?.associateWith { code ->
                    val values = exclude.getJSONArray(code)
                    List(values.length()) { values.get(it) }
                } ?: emptyMap()
            )
        }
    }
}
