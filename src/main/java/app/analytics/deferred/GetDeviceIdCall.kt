package app.analytics.deferred

/** Answers with an empty id while there is no delegate. */
internal class GetDeviceIdCall(
    private val facade: SdkProxy,
    private val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The fallback answer is given before the skip is logged.
        val delegate = facade.sdk ?: run { callback(""); return facade.logNotInitialized("getDeviceId") }
        delegate.getDeviceId(callback)
    }
}
