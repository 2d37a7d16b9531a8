/*
 * Deferred custom-event report. It logs and stops when there is no delegate. Otherwise it
 * validates the name and parameter map, drops the event when "ce" excludes this name, and sends
 * the validated name and parameters.
 */
package app.analytics.deferred

import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class CustomEventCall(
    private val facade: SdkProxy,
    private val eventName: String,
    private val parameters: DTDCustomEventParameters,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("customEvent")
        val data = ValidatorRules.validateCustomEvent(eventName, parameters.params) ?: return
        if (Validator.isExcluded("ce", eventName)) return
        delegate.sendCustomEvent(data.name, data.params)
    }
}
