/*
 * Deferred currency-accrual report. Without a delegate it only logs the skipped call. Otherwise it
 * validates the currency, amount and source, checks the "ca" exclusion against the source, and
 * then forwards the report.
 */
package app.analytics.deferred

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class CurrencyAccrualCall(
    private val facade: SdkProxy,
    private val currency: String,
    private val amount: Int,
    private val source: String,
    private val accrualType: DTDAccrualType,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("currencyAccrual")
        val data = ValidatorRules.validateCurrencyAccrual(currency, amount.toLong(), source) ?: return
        if (Validator.isExcluded("ca", source)) return
        // The currency name and source come from the validated data, but the amount sent is the
        // raw value widened to Long.
        delegate.sendCurrencyAccrual(data.currencyName, amount.toLong(), data.source, accrualType)
    }
}
