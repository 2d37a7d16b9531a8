package app.analytics.deferred

import com.eltenix.analytics.internal.validator.ValidatorRules

class ReplaceUserIdTask(private val owner: SdkProxy, private val prevUserId: String?, private val userId: String?) : Function0<Unit> {
    override fun invoke() {
        val delegate = owner.sdk
        if (delegate == null) {
            owner.logNotInitialized("replaceUserId")
        } else {
            val ids = ValidatorRules.validateReplaceUserId("replaceUserId", prevUserId, userId)
            // The validated names replace both raw arguments. On failure a cancel notice is logged
            // and no user id is replaced.
            if (ids != null) {
                delegate.replaceUserId(ids.fromUserId, ids.toUserId)
            } else {
                ValidatorRules.notifyThatMethodExecutionWasCanceled("replaceUserId")
            }
        }
    }
}
