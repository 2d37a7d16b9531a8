/*
 * Passes the tracking availability flag straight to the SDK delegate, without validation; if there
 * is no delegate it only logs a not-initialized error.
 */
package app.analytics.deferred

class SetTrackingAvailabilityTask(private val owner: SdkProxy, private val available: Boolean) : Function0<Unit> {
    override fun invoke() {
        val delegate = owner.sdk
        if (delegate == null) {
            owner.logNotInitialized("setTrackingAvailability")
        } else {
            delegate.setTrackingAvailability(available)
        }
    }
}
