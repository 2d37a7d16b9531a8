/*
 * Deferred social-network connect. It needs the delegate, turns the network into a validated
 * string, and sends that string unless "sc" excludes it.
 */
package app.analytics.deferred

import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SocialNetworkConnectCall(
    private val facade: SdkProxy,
    private val network: DTDSocialNetwork,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("socialNetworkConnect")
        val data = ValidatorRules.validateSocialNetworkConnect(network) ?: return
        // The exclusion is checked against the validated string, not the network value.
        if (Validator.isExcluded("sc", data)) return
        delegate.connectSocialNetwork(data)
    }
}
