package app.analytics.deferred

class GetUserIdTask(private val owner: SdkProxy, private val callback: (String) -> Unit) : Function0<Unit> {
    override fun invoke() {
        val dl = owner.sdk
        // The callback is still answered when the SDK is absent.
        if (dl == null) {
            callback("")
            owner.logNotInitialized("getUserId")
        } else {
            dl.getUserId(callback)
        }
    }
}
