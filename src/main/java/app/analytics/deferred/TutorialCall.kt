package app.analytics.deferred

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class TutorialCall(private val facade: SdkProxy, private val step: Int) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("tutorial")
        val validStep = ValidatorRules.validateTutorial(step) ?: return
        // The validated step, not the raw one, is checked against "tr" and sent.
        if (Validator.isExcluded("tr", validStep)) return
        delegate.sendTutorialStep(validStep)
    }
}
