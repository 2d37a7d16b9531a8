package app.analytics.deferred

class SetTrackingAvailabilityTask(private val owner: SdkProxy, private val available: Boolean) : Function0<Unit> {
    override fun invoke() {
        val dl = owner.sdk
        if (dl == null) {
            owner.logNotInitialized("setTrackingAvailability")
        } else {
            // The available flag goes to setOptOut unchanged.
            dl.setOptOut(available)
        }
    }
}
