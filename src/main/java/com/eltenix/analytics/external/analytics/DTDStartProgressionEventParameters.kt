/*
 * Optional start details of a progression; clone returns a separate copy.
 */
package com.eltenix.analytics.external.analytics

data class DTDStartProgressionEventParameters(
    var source: String? = null,
    var difficulty: Int? = null,
) {
    fun clone() = copy()
}
