package app.analytics.deferred

internal class GetObfuscatedAccountIdCall(
    private val facade: SdkProxy,
    private val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Without a delegate the callback still fires, with an empty string.
        val delegate = facade.delegate ?: run { callback(""); return facade.logSkipped("getObfuscatedAccountId") }
        delegate.getObfuscatedAccountId(callback)
    }
}
