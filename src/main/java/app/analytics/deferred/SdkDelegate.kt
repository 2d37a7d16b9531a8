/*
 * Declares the receiver that the proxy's deferred calls forward to. Events, payments, user and
 * level state, and social-network actions arrive already validated. Queries answer through
 * callbacks rather than return values.
 */
package app.analytics.deferred

import app.analytics.event.EventCategory
import app.analytics.purchase.PaymentType
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.validator.PaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData
import com.eltenix.analytics.internal.validator.ValidateAdImpressionData
import org.json.JSONObject

/** Receives the deferred calls once the proxy has a delegate. */
internal interface SdkDelegate {
    fun sendCustomEvent(name: String, params: Map<String, Any>)
    fun sendLevelEvent(level: Int, balances: EventCategory)
    fun startProgressionEvent(name: String, params: DTDStartProgressionEventParameters)
    /**
     * Receives the parameters returned by validating a clone of the caller's parameter object.
     */
    fun finishProgressionEvent(name: String, params: DTDFinishProgressionEventParameters)
    fun replaceUserId(fromUserId: String, toUserId: String)
    fun setUserId(id: String)
    /**
     * currencyAmount arrives as Long because CurrencyAccrualCall widens its Int amount before
     * sending.
     */
    fun sendCurrencyAccrual(currencyName: String, currencyAmount: Long, source: String, accrualType: DTDAccrualType)
    fun sendVirtualCurrencyPayment(purchaseId: String, purchaseType: String, purchaseAmount: Long, resources: EventCategory)
    fun setTrackingAvailability(value: Boolean)
    /**
     * Both payment types pass through the same validation rule, so type is what tells a
     * real-currency payment from a subscription.
     */
    fun sendPayment(data: PaymentData, type: PaymentType)
    /**
     * socialNetwork is the string returned by ValidatorRules.validateSocialNetworkConnect.
     */
    fun connectSocialNetwork(socialNetwork: String)
    fun postToSocialNetwork(data: SocialNetworkPostData)
    fun sendSubscriptionHistory(data: List<JSONObject>)
    /**
     * Receives the validated step from TutorialCall.
     */
    fun sendTutorialStep(step: Int)
    fun sendAdImpression(data: ValidateAdImpressionData)
    fun setCurrentLevel(level: Int)
    fun setReferralProperties(params: Map<DTDReferralProperty, String>)
    fun sendBufferedEvents()
    fun startActivity()
    fun stopActivity()
    /**
     * When there is no delegate, the proxy's calls answer these callbacks themselves: 0 for the
     * level, an empty string for the ids and version, and true for tracking availability.
     */
    fun getCurrentLevel(callback: (Int) -> Unit)
    fun getDeviceId(callback: (String) -> Unit)
    fun getObfuscatedAccountId(callback: (String) -> Unit)
    fun isRestoreTransactionHistoryRequired(callback: (Boolean) -> Unit)
    /**
     * getEventParamsCount is the only member here that returns its value directly instead of
     * through a callback.
     */
    fun getEventParamsCount(): Int
    fun getUserId(callback: (String) -> Unit)
    fun getSdkVersion(callback: (String) -> Unit)
    fun getTrackingAvailability(callback: (Boolean) -> Unit)
}
