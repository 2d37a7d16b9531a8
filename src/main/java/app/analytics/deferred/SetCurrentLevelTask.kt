/*
 * Sets the current level on the SDK delegate once the level passes a range check; without a
 * delegate only an error is logged.
 */
package app.analytics.deferred

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class SetCurrentLevelTask(private val owner: SdkProxy, private val level: Int) : Function0<Unit> {
    override fun invoke() {
        val delegate = owner.sdk
        if (delegate == null) {
            owner.logNotInitialized("setCurrentLevel")
        } else {
            // The bounds are 1 and 2147483646. A level of 0 fails this check, so the delegate is
            // not called and a cancel notice is logged.
            if (Validator.inInterval("SetCurrentLevel", "The level argument value", level, 1, 2147483646)) {
                delegate.setCurrentLevel(level)
            } else {
                ValidatorRules.notifyThatMethodExecutionWasCanceled("SetCurrentLevel")
            }
        }
    }
}
