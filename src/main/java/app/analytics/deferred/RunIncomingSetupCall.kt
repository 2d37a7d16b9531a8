package app.analytics.deferred

import com.eltenix.analytics.internal.queue.QueueManager

/** Queues a [ServiceTask] for the controller on the incoming lane. */
internal class RunIncomingSetupCall(private val service: AnalyticsController) : () -> Unit {
    /**
     * Every invoke builds a new ServiceTask, so repeated calls queue repeated tasks.
     */
    override fun invoke() = QueueManager.runIncoming(ServiceTask(service))
}
