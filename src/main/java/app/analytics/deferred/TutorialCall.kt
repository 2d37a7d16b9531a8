package app.analytics.deferred

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class TutorialCall(private val facade: SdkProxy, private val level: Int) : () -> Unit {
    override fun invoke() {
        val delegate = facade.sdk ?: return facade.logNotInitialized("tutorial")
        val step = ValidatorRules.validateTutorial(level) ?: return
        // The validated step, not the raw level, is checked against "tr" and sent.
        if (Validator.isExcluded("tr", step)) return
        delegate.sendTutorialStep(step)
    }
}
