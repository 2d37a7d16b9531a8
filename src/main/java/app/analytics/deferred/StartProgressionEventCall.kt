/*
 * Deferred start-progression report. With a delegate present, a clone of the parameters is
 * validated for the event name, and the result is sent unless "pe" excludes that name.
 */
package app.analytics.deferred

import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class StartProgressionEventCall(
    private val facade: SdkProxy,
    private val parameters: DTDStartProgressionEventParameters,
    private val eventName: String,
) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("startProgressionEvent")
        // Validate a copy of the caller's parameters.
        val data = parameters.clone().let { ValidatorRules.validateStartProgressionEvent(eventName, it) } ?: return
        if (Validator.isExcluded("pe", eventName)) return
        // Unlike the finish call, this sends the raw event name, and only the parameters come from
        // validation.
        delegate.startProgressionEvent(eventName, data)
    }
}
