/*
 * Deferred payment report for the two payment types. With a delegate, the payment is validated
 * under its type's name and sent unless that type's exclusion key is set. Without a delegate, only
 * a log entry under the payment's own name is written.
 */
package app.analytics.deferred

import app.analytics.purchase.PaymentType
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class PaymentCall(
    private val facade: SdkProxy,
    private val paymentType: PaymentType,
    private val orderId: String,
    private val price: Double,
    private val productId: String,
    private val currencyCode: String,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk
        if (delegate != null) {
            // A failed validation or a set exclusion makes this when yield null, which ends the
            // call before anything is sent. For example, if "sbs" is excluded, a subscription
            // payment is skipped even when it validated.
            val data = when (paymentType) {
                PaymentType.RealCurrencyPayment ->
                    ValidatorRules.validateCurrencyPayment("RealCurrencyPayment", orderId, price, productId, currencyCode)
                        ?.takeIf { !Validator.isExcluded("rp", null) }
                PaymentType.SubscriptionPayment ->
                    ValidatorRules.validateCurrencyPayment("SubscriptionPayment", orderId, price, productId, currencyCode)
                        ?.takeIf { !Validator.isExcluded("sbs", null) }
            } ?: return
            delegate.sendPayment(data, paymentType)
            return
        }
        // No delegate yet: log the skipped call under the payment's own name.
        when (paymentType) {
            PaymentType.RealCurrencyPayment -> facade.logNotInitialized("realCurrencyPayment")
            PaymentType.SubscriptionPayment -> facade.logNotInitialized("subscriptionPayment")
        }
    }
}
