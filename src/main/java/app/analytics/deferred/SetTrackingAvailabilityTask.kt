package app.analytics.deferred

class SetTrackingAvailabilityTask(private val owner: SdkProxy, private val available: Boolean) : Function0<Unit> {
    override fun invoke() {
        val dl = owner.sdk
        if (dl == null) {
            owner.logNotInitialized("setTrackingAvailability")
        } else {
            dl.setTrackingAvailability(available)
        }
    }
}
