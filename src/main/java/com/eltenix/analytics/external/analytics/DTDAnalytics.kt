/*
 * Public entry point to the analytics library. Nearly every method wraps its arguments and
 * `Core.analyticsProxy` in a task object and hands it to `QueueManager.runIncoming`, so the work
 * is not done inside the public method itself. The exceptions go straight to their target: the two
 * `initialize` methods, the map form of `virtualCurrencyPayment`, `sendBufferedEvents` and
 * `setLogLevel`. Query methods take a callback instead of returning a value, because the answer
 * comes from a queued task.
 */
package com.eltenix.analytics.external.analytics

import android.content.Context
import app.analytics.deferred.AdImpressionCall
import app.analytics.deferred.CurrencyAccrualCall
import app.analytics.deferred.CustomEventCall
import app.analytics.deferred.FinishProgressionEventCall
import app.analytics.deferred.GetCurrentLevelCall
import app.analytics.deferred.GetDeviceIdCall
import app.analytics.deferred.GetObfuscatedAccountIdCall
import app.analytics.deferred.GetSdkVersionCall
import app.analytics.deferred.GetTrackingAvailabilityCall
import app.analytics.deferred.GetUserIdTask
import app.analytics.deferred.IsRestoreRequiredTask
import app.analytics.deferred.LevelUpTask
import app.analytics.deferred.PaymentCall
import app.analytics.deferred.ReferrerTask
import app.analytics.deferred.ReplaceUserIdTask
import app.analytics.deferred.SetCurrentLevelTask
import app.analytics.deferred.SetTrackingAvailabilityTask
import app.analytics.deferred.SetUserIdTask
import app.analytics.deferred.SocialNetworkConnectCall
import app.analytics.deferred.SocialNetworkPostCall
import app.analytics.deferred.StartProgressionEventCall
import app.analytics.deferred.SubscriptionHistoryCall
import app.analytics.deferred.TutorialCall
import app.identifiers.IdentifiersListenerSetter
import app.analytics.purchase.PaymentType
import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Kotlin `object`, so there is one shared instance and all calls reach the same `Core`,
 * `QueueManager` and `Logger`.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
object DTDAnalytics {
    /**
     * Passes the key, configuration and context straight to `Core` without queuing.
     */
    fun initialize(appKey: String, analyticsConfiguration: DTDAnalyticsConfiguration, context: Context) {
        Core.initialize(appKey, analyticsConfiguration, context)
    }

    /**
     * Queued like the other calls, with `Core.identifiersHolder` as the target rather than the
     * analytics proxy. Passing null is accepted by the signature.
     */
    fun setIdentifiersListener(listener: DTDIdentifiersListener?) {
        QueueManager.runIncoming(IdentifiersListenerSetter(Core.identifiersHolder, listener))
    }

    /**
     * Same as the three-argument form, but with a freshly built default
     * `DTDAnalyticsConfiguration`.
     */
    fun initialize(appKey: String, context: Context) {
        Core.initialize(appKey, DTDAnalyticsConfiguration(), context)
    }

    /**
     * `Core.analyticsProxy` is read when the task is built, at the moment of this call, not when
     * the queue runs it.
     */
    fun setUserId(userId: String) = QueueManager.runIncoming(SetUserIdTask(Core.analyticsProxy, userId))

    fun replaceUserId(fromUserId: String, toUserId: String) = QueueManager.runIncoming(ReplaceUserIdTask(Core.analyticsProxy, fromUserId, toUserId))

    fun setCurrentLevel(currentLevel: Int) = QueueManager.runIncoming(SetCurrentLevelTask(Core.analyticsProxy, currentLevel))

    fun setTrackingAvailability(value: Boolean) = QueueManager.runIncoming(SetTrackingAvailabilityTask(Core.analyticsProxy, value))

    /**
     * The value reaches `block` only when the queued `GetDeviceIdCall` runs, so code after this
     * call must not expect it yet. The other getters below work the same way.
     */
    fun getDeviceId(block: (String) -> Unit) = QueueManager.runIncoming(GetDeviceIdCall(Core.analyticsProxy, block))

    fun getSdkVersion(block: (String) -> Unit) = QueueManager.runIncoming(GetSdkVersionCall(Core.analyticsProxy, block))

    fun getUserId(block: (String) -> Unit) = QueueManager.runIncoming(GetUserIdTask(Core.analyticsProxy, block))

    fun getCurrentLevel(block: (Int) -> Unit) = QueueManager.runIncoming(GetCurrentLevelCall(Core.analyticsProxy, block))

    fun getTrackingAvailability(block: (Boolean) -> Unit) = QueueManager.runIncoming(GetTrackingAvailabilityCall(Core.analyticsProxy, block))

    fun getObfuscatedAccountId(block: (String) -> Unit) = QueueManager.runIncoming(GetObfuscatedAccountIdCall(Core.analyticsProxy, block))

    fun customEvent(eventName: String, customEventParameters: DTDCustomEventParameters) = QueueManager.runIncoming(CustomEventCall(Core.analyticsProxy, eventName, customEventParameters))

    /**
     * Shortcut that sends an empty `DTDCustomEventParameters`, so both overloads create the same
     * task type.
     */
    fun customEvent(eventName: String) = QueueManager.runIncoming(CustomEventCall(Core.analyticsProxy, eventName, DTDCustomEventParameters()))

    fun currencyAccrual(currencyName: String, currencyAmount: Int, source: String, type: DTDAccrualType) =
        QueueManager.runIncoming(CurrencyAccrualCall(Core.analyticsProxy, currencyName, currencyAmount, source, type))

    /**
     * Single-currency form that builds a one-entry map and delegates to the map overload. For
     * example, a price of 100 in currency "gold" becomes `mapOf("gold" to 100)`.
     */
    fun virtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        purchaseAmount: Int,
        purchasePrice: Int,
        purchaseCurrency: String,
    ) = virtualCurrencyPayment(purchaseId, purchaseType, purchaseAmount, mapOf(purchaseCurrency to purchasePrice))

    /**
     * Calls the proxy directly instead of going through `QueueManager`. It therefore runs on the
     * caller's thread, while the queued calls wait their turn.
     */
    fun virtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        purchaseAmount: Int,
        map: Map<String, Int>,
    ) = Core.analyticsProxy.virtualCurrencyPayment(purchaseId, purchaseType, purchaseAmount, map)

    @JvmOverloads
    fun levelUp(
        level: Int,
        resource: Map<String, Long> = mutableMapOf(),
    ) = QueueManager.runIncoming(LevelUpTask(Core.analyticsProxy, level, resource))

    /**
     * The task constructor takes the parameters before the event name, the reverse of this public
     * signature. `finishProgressionEvent` does the same.
     */
    @JvmOverloads
    fun startProgressionEvent(
        eventName: String,
        parameters: DTDStartProgressionEventParameters = DTDStartProgressionEventParameters(),
    ) = QueueManager.runIncoming(StartProgressionEventCall(Core.analyticsProxy, parameters, eventName))

    @JvmOverloads
    fun finishProgressionEvent(
        eventName: String,
        parameters: DTDFinishProgressionEventParameters = DTDFinishProgressionEventParameters(),
    ) = QueueManager.runIncoming(FinishProgressionEventCall(Core.analyticsProxy, parameters, eventName))

    /**
     * This method and `subscriptionPayment` build the same `PaymentCall`, differing only in the
     * `PaymentType` value.
     */
    fun realCurrencyPayment(orderId: String, price: Double, productId: String, currencyCode: String) =
        QueueManager.runIncoming(PaymentCall(Core.analyticsProxy, PaymentType.RealCurrencyPayment, orderId, price, productId, currencyCode))

    fun subscriptionPayment(orderId: String, price: Double, productId: String, currencyCode: String) =
        QueueManager.runIncoming(PaymentCall(Core.analyticsProxy, PaymentType.SubscriptionPayment, orderId, price, productId, currencyCode))

    /**
     * The answer arrives through `block` once the queued task runs.
     */
    fun isRestoreTransactionHistoryRequired(block: (Boolean) -> Unit) = QueueManager.runIncoming(IsRestoreRequiredTask(Core.analyticsProxy, block))

    fun subscriptionHistory(purchaseList: List<String>) = QueueManager.runIncoming(SubscriptionHistoryCall(Core.analyticsProxy, purchaseList))

    fun tutorial(step: Int) = QueueManager.runIncoming(TutorialCall(Core.analyticsProxy, step))

    fun socialNetworkConnect(socialNetwork: DTDSocialNetwork) = QueueManager.runIncoming(SocialNetworkConnectCall(Core.analyticsProxy, socialNetwork))

    fun socialNetworkPost(socialNetwork: DTDSocialNetwork, reason: String) = QueueManager.runIncoming(SocialNetworkPostCall(Core.analyticsProxy, socialNetwork, reason))

    /**
     * Keys are `DTDReferralProperty` values, so only that enum can name the UTM fields.
     */
    fun referrer(utmData: Map<DTDReferralProperty, String>) = QueueManager.runIncoming(ReferrerTask(Core.analyticsProxy, utmData))

    /**
     * `source`, `placement` and `unit` are nullable and passed as given, while `network` and
     * `revenue` are required.
     */
    fun adImpression(network: String, revenue: Double, source: String?, placement: String?, unit: String?) =
        QueueManager.runIncoming(AdImpressionCall(Core.analyticsProxy, network, revenue, source, placement, unit))

    /**
     * Not queued; calls the proxy at once.
     */
    fun sendBufferedEvents() = Core.analyticsProxy.sendBufferedEvents()

    /**
     * Changes the `Logger` level immediately, without the queue, so it takes effect before any
     * tasks still waiting in the queue run.
     */
    fun setLogLevel(logLevel: DTDLogLevel) = Logger.setLogLevel(logLevel)
}
