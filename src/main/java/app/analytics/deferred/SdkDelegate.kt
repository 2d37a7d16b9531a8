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
    fun sendLevelEvent(level: Int, type: EventCategory)
    fun startProgressionEvent(name: String, params: DTDStartProgressionEventParameters)
    fun finishProgressionEvent(name: String, params: DTDFinishProgressionEventParameters)
    fun setCustomProperty(name: String, value: String)
    fun setUserId(id: String)
    /**
     * currencyAmount is Long; CurrencyAccrualCall widens its Int amount before passing it.
     */
    fun sendCurrencyAccrual(currencyName: String, currencyAmount: Long, source: String, accrualType: DTDAccrualType)
    fun sendTimedEvent(name: String, position: String, timeSpent: Long, type: EventCategory)
    fun setOptOut(optOut: Boolean)
    fun sendPayment(data: PaymentData, type: PaymentType)
    /**
     * data is the string returned by ValidatorRules.validateSocialNetworkConnect.
     */
    fun connectSocialNetwork(data: String)
    fun postToSocialNetwork(data: SocialNetworkPostData)
    fun sendSubscriptionHistory(data: List<JSONObject>)
    /**
     * Receives the validated step from TutorialCall, not the raw level.
     */
    fun sendTutorialStep(level: Int)
    fun sendAdImpression(data: ValidateAdImpressionData)
    fun setCurrentLevel(level: Int)
    fun setReferralProperties(params: Map<DTDReferralProperty, String>)
    fun sendBufferedEvents()
    fun startActivity()
    fun stopActivity()
    /**
     * Getters answer through callbacks, so the proxy can still answer without a delegate.
     */
    fun getCurrentLevel(callback: (Int) -> Unit)
    fun getDeviceId(callback: (String) -> Unit)
    fun getObfuscatedAccountId(callback: (String) -> Unit)
    fun getTrackingEnabled(callback: (Boolean) -> Unit)
    /**
     * The only getter that returns directly instead of through a callback.
     */
    fun getSessionCount(): Int
    fun getUserId(callback: (String) -> Unit)
    fun getSdkVersion(callback: (String) -> Unit)
    fun getTrackingAvailability(callback: (Boolean) -> Unit)
}
