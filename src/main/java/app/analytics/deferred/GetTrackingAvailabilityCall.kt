/*
 * Forwards the tracking-availability query so that the delegate answers the callback once one
 * exists.
 */
package app.analytics.deferred

/** Answers true while there is no delegate. */
internal class GetTrackingAvailabilityCall(
    private val facade: SdkProxy,
    private val callback: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The callback runs before the log entry, so the caller is answered even when the call is
        // skipped.
        val delegate = facade.sdk ?: run { callback(true); return facade.logNotInitialized("getTrackingAvailability") }
        delegate.getTrackingAvailability(callback)
    }
}
