/*
 * Resets the request timer only while tracking is available and the activity service reports
 * active; otherwise it does nothing.
 */
package app.analytics.deferred

internal class ResetRequestTimerTask(private val owner: AnalyticsController) : Function0<Unit> {
    override fun invoke() {
        if (owner.projectService.trackingAvailable && owner.activityService.isActive) {
            owner.timerService.resetRequestTimer()
        }
    }
}
