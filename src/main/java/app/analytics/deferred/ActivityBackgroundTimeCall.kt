package app.analytics.deferred

/** Updates the activity service's last background time. */
internal class ActivityBackgroundTimeCall(private val service: AnalyticsController) : () -> Unit {
    /**
     * Runs directly; RunIncomingBackgroundTimeCall queues this on the incoming lane.
     */
    override fun invoke() = service.servicesFactory.getActivityService().updateLastBackgroundTime()
}
