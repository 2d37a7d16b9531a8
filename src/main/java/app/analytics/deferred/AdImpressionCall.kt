package app.analytics.deferred

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

/**
 * Deferred ad-impression report. The network, source, placement and unit may be null and are left
 * to the validator.
 */
internal class AdImpressionCall(
    private val facade: SdkProxy,
    private val network: String?,
    private val revenue: Double,
    private val source: String?,
    private val placement: String?,
    private val unit: String?,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("adImpression")
        val data = ValidatorRules.validateAdImpression(network, revenue, source, placement, unit) ?: return
        // Excluded under "adrv" without data, and only checked after validation passes.
        if (Validator.isExcluded("adrv", null)) return
        delegate.sendAdImpression(data)
    }
}
