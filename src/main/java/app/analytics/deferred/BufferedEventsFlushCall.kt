package app.analytics.deferred

/** Sends the parameters, then flushes the buffered events. */
internal class BufferedEventsFlushCall(private val service: AnalyticsController) : () -> Unit {
    override fun invoke() {
        // Order matters: parameters are sent before the buffered events are flushed.
        service.sendParameters(false)
        service.reportService.sendBufferedEvents()
    }
}
