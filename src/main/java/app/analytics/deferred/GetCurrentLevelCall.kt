/*
 * Asks the delegate for the current level. Without a delegate, the callback still gets 0 before
 * the skipped call is logged.
 */
package app.analytics.deferred

internal class GetCurrentLevelCall(
    private val facade: SdkProxy,
    private val callback: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: run { callback(0); return facade.logNotInitialized("getCurrentLevel") }
        delegate.getCurrentLevel(callback)
    }
}
