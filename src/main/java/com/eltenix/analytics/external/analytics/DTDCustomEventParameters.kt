package com.eltenix.analytics.external.analytics

/**
 * Parameters of a custom event, filled by the host app: values are Int, Long, Double, String or
 * Boolean.
 */
class DTDCustomEventParameters {
    val params: MutableMap<String, Any> = mutableMapOf()
}
