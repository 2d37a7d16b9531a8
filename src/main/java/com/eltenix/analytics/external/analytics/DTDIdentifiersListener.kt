package com.eltenix.analytics.external.analytics

/**
 * Receives the eltenix id the backend assigned to this device.
 */
interface DTDIdentifiersListener {
    fun didReceiveEltenixId(eltenixId: Long)
}
