/*
 * Posts a ResetRequestTimerTask for the owner to the incoming queue, so the reset runs later.
 */
package app.analytics.deferred

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleResetRequestTimer(private val owner: AnalyticsController) : Function0<Unit> {
    override fun invoke() {
        QueueManager.runIncoming(ResetRequestTimerTask(owner))
    }
}
