/*
 * Asks the delegate for the SDK version. When there is none, it answers the callback with an empty
 * string and logs the call.
 */
package app.analytics.deferred

internal class GetSdkVersionCall(
    private val facade: SdkProxy,
    private val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: run { callback(""); return facade.logNotInitialized("getSDKVersion") }
        delegate.getSdkVersion(callback)
    }
}
