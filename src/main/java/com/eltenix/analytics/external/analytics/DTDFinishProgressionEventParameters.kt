package com.eltenix.analytics.external.analytics

/**
 * A duration of 0 or less lets the SDK count the seconds since the progression started.
 */
data class DTDFinishProgressionEventParameters(
    var successfulCompletion: Boolean = true,
    var duration: Int = 0,
    var spent: Map<String, Long> = emptyMap(),
    var earned: Map<String, Long> = emptyMap(),
) {
    fun clone() = copy()
}
