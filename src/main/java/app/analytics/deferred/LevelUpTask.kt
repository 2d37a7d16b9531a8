/*
 * Sends a level event for the level, with props as balances checked by validateLevelUp; without an
 * SDK it only logs an error.
 */
package app.analytics.deferred

import app.analytics.event.EventCategory
import com.eltenix.analytics.internal.validator.ValidatorRules

class LevelUpTask(private val owner: SdkProxy, private val level: Int, private val props: Map<String, Long>) : Function0<Unit> {
    override fun invoke() {
        val sdk = owner.sdk
        if (sdk == null) {
            owner.logNotInitialized("levelUp")
        } else {
            val balances = ValidatorRules.validateLevelUp(level, EventCategory(props))
            // A null result means validation rejected the input, and no event is sent.
            if (balances != null) {
                sdk.sendLevelEvent(level, balances)
            }
        }
    }
}
