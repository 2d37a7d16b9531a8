/*
 * Validates the raw history strings into JSON objects and sends them to the delegate. Only the
 * delegate and validation gate this call, with no exclusion check.
 */
package app.analytics.deferred

import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SubscriptionHistoryCall(
    private val facade: SdkProxy,
    private val history: List<String>,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("subscriptionHistory")
        val data = ValidatorRules.validateSubscriptionHistory(history) ?: return
        delegate.sendSubscriptionHistory(data)
    }
}
