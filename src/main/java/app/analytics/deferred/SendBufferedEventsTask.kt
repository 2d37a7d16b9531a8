/*
 * Task that, when invoked, makes the owner send its buffered events.
 */
package app.analytics.deferred

internal class SendBufferedEventsTask(private val owner: AnalyticsController) : Function0<Unit> {
    override fun invoke() {
        owner.sendBufferedEvents()
    }
}
