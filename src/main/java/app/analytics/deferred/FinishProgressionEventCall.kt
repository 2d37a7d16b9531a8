/*
 * Deferred finish-progression report. It needs the proxy's delegate, validates a clone of the
 * caller's parameters together with the event name, and sends the validated result unless "pe" is
 * excluded.
 */
package app.analytics.deferred

import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class FinishProgressionEventCall(
    private val facade: SdkProxy,
    private val parameters: DTDFinishProgressionEventParameters,
    private val eventName: String,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("finishProgressionEvent")
        // Validate a copy of the caller's parameters.
        val snapshot = parameters.clone()
        val data = ValidatorRules.validateFinishProgressionEvent(eventName, snapshot) ?: return
        // Exclusion is keyed by the raw event name, while the delegate receives the validated
        // name.
        if (Validator.isExcluded("pe", eventName)) return
        delegate.finishProgressionEvent(data.eventName, data.parameters)
    }
}
