package app.analytics.deferred

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

/**
 * Deferred ad-impression report. The identifiers, currency and placement may be null and are left
 * to the validator.
 */
internal class AdImpressionCall(
    private val facade: SdkProxy,
    private val adNetworkIdentifier: String?,
    private val revenue: Double,
    private val currency: String?,
    private val adUnitIdentifier: String?,
    private val placement: String?,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("adImpression")
        val data = ValidatorRules.validateAdImpression(adNetworkIdentifier, revenue, currency, adUnitIdentifier, placement) ?: return
        // Excluded under "adrv" without data, and only checked after validation passes.
        if (Validator.isExcluded("adrv", null)) return
        delegate.sendAdImpression(data)
    }
}
