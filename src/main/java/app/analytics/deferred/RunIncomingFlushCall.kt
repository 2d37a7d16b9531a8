package app.analytics.deferred

import com.eltenix.analytics.internal.queue.QueueManager

/** Queues the buffered-events flush on the incoming lane. */
internal class RunIncomingFlushCall(private val service: AnalyticsController) : () -> Unit {
    /**
     * Sends nothing itself; the queued flush sends parameters, then buffered events.
     */
    override fun invoke() = QueueManager.runIncoming(BufferedEventsFlushCall(service))
}
