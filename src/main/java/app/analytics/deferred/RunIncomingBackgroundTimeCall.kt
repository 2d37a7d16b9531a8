package app.analytics.deferred

import com.eltenix.analytics.internal.queue.QueueManager

/** Queues the background-time update on the incoming lane. */
internal class RunIncomingBackgroundTimeCall(private val service: AnalyticsController) : () -> Unit {
    /**
     * A fresh ActivityBackgroundTimeCall is queued on every invoke.
     */
    override fun invoke() = QueueManager.runIncoming(ActivityBackgroundTimeCall(service))
}
