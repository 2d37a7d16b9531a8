/*
 * Sets the user id on the SDK delegate once validateUserId accepts it, and sends the validated
 * value rather than the raw one.
 */
package app.analytics.deferred

import com.eltenix.analytics.internal.validator.ValidatorRules

class SetUserIdTask(private val owner: SdkProxy, private val userId: String?) :
    Function0<Unit> {
    override fun invoke() {
        val sdk = owner.sdk
        val activeMethodName = "SetUserId"
        if (sdk == null) {
            owner.logNotInitialized(activeMethodName)
        } else {
            // A null result means the id was rejected; the delegate is then not called and a
            // cancel notice is logged.
            val validatedUserId = ValidatorRules.validateUserId(activeMethodName, userId)
            if (validatedUserId != null) {
                sdk.setUserId(validatedUserId)
            } else {
                ValidatorRules.notifyThatMethodExecutionWasCanceled(activeMethodName)
            }
        }
    }
}
