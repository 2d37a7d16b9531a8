package app.analytics.deferred

internal class GetObfuscatedAccountIdCall(
    private val facade: SdkProxy,
    private val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Without a delegate the callback still fires, with an empty string.
        val delegate = facade.sdk ?: run { callback(""); return facade.logNotInitialized("getObfuscatedAccountId") }
        delegate.getObfuscatedAccountId(callback)
    }
}
