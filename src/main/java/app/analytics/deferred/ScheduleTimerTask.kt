/*
 * Posts an AdLaunchFlashEventCall for the owner to the incoming queue instead of running it here.
 */
package app.analytics.deferred

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleTimerTask(private val owner: AnalyticsController) : Function0<Unit> {
    override fun invoke() {
        QueueManager.runIncoming(AdLaunchFlashEventCall(owner))
    }
}
