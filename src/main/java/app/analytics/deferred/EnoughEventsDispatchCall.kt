package app.analytics.deferred

import com.eltenix.analytics.internal.logger.Logger

/** Flushes the buffered events once enough of them have been collected. */
internal class EnoughEventsDispatchCall(private val service: AnalyticsController) : () -> Unit {
    override fun invoke() {
        Logger.debug("There are enough events for dispatching", null)
        // Unlike BufferedEventsFlushCall, parameters are not sent before the buffered events.
        service.reportService.sendBufferedEvents()
    }
}
