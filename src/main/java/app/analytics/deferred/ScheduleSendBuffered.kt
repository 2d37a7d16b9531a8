/*
 * Posts a SendBufferedEventsTask for the owner to the incoming queue, so the sending runs later.
 */
package app.analytics.deferred

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleSendBuffered(private val owner: AnalyticsController) : Function0<Unit> {
    override fun invoke() {
        QueueManager.runIncoming(SendBufferedEventsTask(owner))
    }
}
