/*
 * Asks the SDK delegate whether transaction history must be restored; without a delegate the
 * callback still gets false, and then a not-initialized error is logged.
 */
package app.analytics.deferred

class IsRestoreRequiredTask(private val owner: SdkProxy, private val callback: (Boolean) -> Unit) : Function0<Unit> {
    override fun invoke() {
        val delegate = owner.sdk
        if (delegate == null) {
            callback(false)
            owner.logNotInitialized("isRestoreTransactionHistoryRequired")
        } else {
            delegate.isRestoreTransactionHistoryRequired(callback)
        }
    }
}
