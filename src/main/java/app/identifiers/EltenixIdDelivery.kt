package app.identifiers

/**
 * Forwards a received eltenix id to the registered listener.
 * Null and zero ids are not delivered.
 */
internal class EltenixIdDelivery(
    private val holder: IdentifiersHolder,
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        // Zero is treated like null, and neither reaches the listener.
        if (id != null && id != 0L) {
            holder.listener?.didReceiveEltenixId(id)
        }
    }
}
