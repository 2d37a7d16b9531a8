package app.analytics.deferred

import com.eltenix.analytics.internal.validator.ValidatorRules

class ReplaceUserIdTask(private val owner: SdkProxy, private val prevUserId: String?, private val userId: String?) : Function0<Unit> {
    override fun invoke() {
        val dl = owner.sdk
        if (dl == null) {
            owner.logNotInitialized("replaceUserId")
        } else {
            val validateReplaceUserId = ValidatorRules.validateReplaceUserId("replaceUserId", prevUserId, userId)
            // The validated names replace both raw arguments. On failure a cancel notice is logged
            // and no user id is replaced.
            if (validateReplaceUserId != null) {
                dl.replaceUserId(validateReplaceUserId.prevUserName, validateReplaceUserId.userName)
            } else {
                ValidatorRules.notifyThatMethodExecutionWasCanceled("replaceUserId")
            }
        }
    }
}
