package app.identifiers

import com.eltenix.analytics.external.analytics.DTDIdentifiersListener

/**
 * Mutable holder for the registered DTDIdentifiersListener and the
 * pending identifier callback.
 */
internal class IdentifiersHolder {
    var listener: DTDIdentifiersListener? = null
    /**
     * May be null, and the listener setter then skips the flush.
     */
    var callback: SdkSink? = null
}
