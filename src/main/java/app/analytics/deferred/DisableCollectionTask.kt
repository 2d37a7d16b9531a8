/*
 * Task that, when invoked, calls the owner's sendParameters with false.
 */
package app.analytics.deferred

internal class DisableCollectionTask(private val owner: AnalyticsController) : Function0<Unit> {
    override fun invoke() {
        owner.sendParameters(false)
    }
}
