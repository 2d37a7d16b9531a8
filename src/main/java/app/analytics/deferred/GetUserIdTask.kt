/*
 * Asks the SDK delegate for the user id; without a delegate the callback still runs, with an empty
 * string, before an error is logged.
 */
package app.analytics.deferred

class GetUserIdTask(private val owner: SdkProxy, private val callback: (String) -> Unit) : Function0<Unit> {
    override fun invoke() {
        val delegate = owner.sdk
        if (delegate == null) {
            callback("")
            owner.logNotInitialized("getUserId")
        } else {
            delegate.getUserId(callback)
        }
    }
}
