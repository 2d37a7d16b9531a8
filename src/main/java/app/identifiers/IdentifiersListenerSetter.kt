package app.identifiers

import com.eltenix.analytics.external.analytics.DTDIdentifiersListener

/** Stores a DTDIdentifiersListener in the holder and flushes the pending identifier callback. */
internal class IdentifiersListenerSetter(
    private val holder: IdentifiersHolder,
    private val listener: DTDIdentifiersListener?,
) : () -> Unit {
    override fun invoke() {
        // The listener is stored before the flush so the pending callback can reach it.
        holder.listener = listener
        holder.callback?.onDeviceIdentifiersUpdated()
    }
}
