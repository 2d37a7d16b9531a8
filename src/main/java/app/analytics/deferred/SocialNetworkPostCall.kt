/*
 * Deferred social-network post. The network and message are validated together into one post
 * record, which serves both as the "sp" exclusion key and as what the delegate receives.
 */
package app.analytics.deferred

import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SocialNetworkPostCall(
    private val facade: SdkProxy,
    private val network: DTDSocialNetwork,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("socialNetworkPost")
        val data = ValidatorRules.validateSocialNetworkPost(network, message) ?: return
        if (Validator.isExcluded("sp", data)) return
        delegate.postToSocialNetwork(data)
    }
}
