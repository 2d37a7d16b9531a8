/*
 * Sets referral properties on the SDK once validateReferrer accepts props and the rf key is not
 * excluded; without an SDK it only logs an error.
 */
package app.analytics.deferred

import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class ReferrerTask(private val owner: SdkProxy, private val props: Map<DTDReferralProperty, String>) : Function0<Unit> {
    override fun invoke() {
        val sdk = owner.sdk
        if (sdk == null) {
            owner.logNotInitialized("referrer")
        } else {
            val utmData = ValidatorRules.validateReferrer(props)
            // Either a null validation result or an exclusion leaves the referral properties
            // unchanged.
            if (utmData != null && !Validator.isExcluded("rf", null)) {
                sdk.setReferralProperties(utmData)
            }
        }
    }
}
