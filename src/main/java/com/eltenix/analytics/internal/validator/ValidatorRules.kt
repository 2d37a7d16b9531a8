/*
 * Each rule runs its checks in a fixed order and, through short-circuit ||, stops at the first
 * refusal, so only the first problem is logged. Maps and lists are filtered entry by entry
 * instead, so one bad entry drops only itself. Accepted input comes back as a small data holder,
 * the validated object itself, or a filtered map or list. The custom event limit is read from
 * Core.analyticsProxy at each call.
 */
package com.eltenix.analytics.internal.validator

import app.analytics.event.EventCategory
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Validation of the public analytics calls. Each rule returns the validated data, or null when a
 * check fails; the failed check has already logged why, and the caller drops the call.
 */
object ValidatorRules {
    /**
     * params holds only the entries that passed both checks.
     */
    data class CustomEventData(val name: String, val params: Map<String, Any>)

    data class FinishProgressionEventData(
        val eventName: String,
        val parameters: DTDFinishProgressionEventParameters
    )

    data class VirtualCurrencyPaymentData(
        val purchaseId: String,
        val purchaseType: String,
        val boundedResources: EventCategory
    )

    data class CurrencyAccrualData(val currencyName: String, val source: String)

    data class ReplaceUserIdData(val fromUserId: String, val toUserId: String)

    /**
     * This only logs a warning; it stops nothing by itself.
     */
    fun notifyThatMethodExecutionWasCanceled(methodName: String) {
        Logger.warning("The execution of the $methodName method was canceled", null)
    }

    /**
     * More parameters than the configured limit refuse the whole event; parameters with an empty
     * name or a value of invalid type are dropped one by one.
     */
    fun validateCustomEvent(eventName: String, params: Map<String, Any>): CustomEventData? {
        val method = "customEvent"
        if (!Validator.notNullOrEmpty(method, "The eventName argument", eventName)) return null
        val limit = Core.analyticsProxy.eventParamLimit
        // The count is checked before filtering, so with a limit of 20, 21 parameters refuse the
        // event even if some of them would be dropped later; 0 parameters pass.
        if (!Validator.inInterval(method, "The number of parameters", params.size, 0, limit)) return null
        // && skips the type check when the name is empty, so each bad entry logs a single error.
        val valid = params.filter { (key, value) ->
            Validator.notNullOrEmpty(method, "The parameter name", key) &&
                Validator.validType(method, "The [$key] parameter", value)
        }
        return CustomEventData(eventName, valid)
    }

    /** Bad balance entries are dropped; a level out of range refuses the call. */
    fun validateLevelUp(level: Int, balances: EventCategory): EventCategory? {
        val method = "levelUp"
        // Level 0 and Int.MAX_VALUE are both refused; level 5 passes.
        if (!Validator.inInterval(method, "The level argument value", level, 1, Int.MAX_VALUE - 1)) return null
        // An empty balance map after filtering still passes.
        return EventCategory(validResources(method, "balance", balances.resource))
    }

    fun validateStartProgressionEvent(
        eventName: String,
        parameters: DTDStartProgressionEventParameters
    ): DTDStartProgressionEventParameters? =
        if (Validator.notNullOrEmpty("startProgressionEvent", "The eventName argument", eventName)) {
            // Only the name is checked; parameters are returned as given.
            parameters
        } else {
            null
        }

    /** Bad spent and earned entries are dropped. */
    fun validateFinishProgressionEvent(
        eventName: String,
        parameters: DTDFinishProgressionEventParameters
    ): FinishProgressionEventData? {
        val method = "finishProgressionEvent"
        if (!Validator.notNullOrEmpty(method, "The eventName argument", eventName)) return null
        // copy keeps the other progression parameters and replaces only spent and earned with
        // their filtered maps.
        val checked = parameters.copy(
            spent = validResources(method, "spent", parameters.spent),
            earned = validResources(method, "earned", parameters.earned)
        )
        return FinishProgressionEventData(eventName, checked)
    }

    /** Bad price entries are dropped. */
    fun validateVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        amount: Long,
        resources: EventCategory
    ): VirtualCurrencyPaymentData? {
        val method = "virtualCurrencyPayment"
        // With both purchaseId and purchaseType empty, only the purchaseId error is logged,
        // because the checks stop at the first failure.
        if (!Validator.notNullOrEmpty(method, "The purchaseId argument", purchaseId) ||
            !Validator.notNullOrEmpty(method, "The purchaseType argument", purchaseType) ||
            !Validator.inInterval(method, "The purchaseAmount argument", amount, 0L, Long.MAX_VALUE)
        ) {
            return null
        }
        val prices = EventCategory(validResources(method, "price", resources.resource))
        return VirtualCurrencyPaymentData(purchaseId, purchaseType, prices)
    }

    fun validateCurrencyAccrual(currencyName: String, amount: Long, source: String): CurrencyAccrualData? {
        val method = "currencyAccrual"
        // 0 is accepted; only a negative amount fails.
        if (!Validator.notNullOrEmpty(method, "The currencyName argument", currencyName) ||
            !Validator.inInterval(method, "The currencyAmount argument", amount, 0L, Long.MAX_VALUE) ||
            !Validator.notNullOrEmpty(method, "The source argument", source)
        ) {
            return null
        }
        // The amount is checked but not carried in the result.
        return CurrencyAccrualData(currencyName, source)
    }

    /** currencyCode must be 3 characters long, as an ISO 4217 code is. */
    fun validateCurrencyPayment(
        method: String,
        orderId: String,
        price: Double,
        productId: String,
        currencyCode: String
    ): PaymentData? {
        // A code such as USD passes; US or USDX fail at the length check, and an empty code
        // already fails at notNullOrEmpty.
        if (!Validator.notNullOrEmpty(method, "The orderId argument", orderId) ||
            !Validator.inInterval(method, "The price argument", price, 0.0, Double.MAX_VALUE) ||
            !Validator.notNullOrEmpty(method, "The productId argument", productId) ||
            !Validator.notNullOrEmpty(method, "The currencyCode argument", currencyCode) ||
            !Validator.equalStringLength(method, "The currencyCode argument", currencyCode, 3)
        ) {
            return null
        }
        return PaymentData(orderId, price, productId, currencyCode)
    }

    /** Only network and revenue are checked; source, placement and unit pass unchanged. */
    fun validateAdImpression(
        network: String?,
        revenue: Double,
        source: String?,
        placement: String?,
        unit: String?
    ): ValidateAdImpressionData? {
        val method = "adImpression"
        // The explicit null test lets Kotlin smart-cast network to String for the result, which
        // the Validator call alone does not do.
        if (!Validator.notNullOrEmpty(method, "The network argument", network) || network == null ||
            !Validator.inInterval(method, "The revenue argument", revenue, 0.0, Double.MAX_VALUE)
        ) {
            return null
        }
        return ValidateAdImpressionData(network, revenue, source, placement, unit)
    }

    /** Empty values are dropped; null when none is left. */
    fun validateReferrer(utmData: Map<DTDReferralProperty, String>): Map<DTDReferralProperty, String>? {
        val method = "referrer"
        // Each empty value is logged and dropped on its own, so the rest still pass.
        val valid = utmData.filter { (key, value) ->
            Validator.notNullOrEmpty(method, "The $key value", value)
        }
        // mapKeys turns the keys into their name strings only to reuse the map form of
        // notNullOrEmpty; when every value was empty the map is empty and the whole call is
        // refused.
        return if (Validator.notNullOrEmpty(method, "The utmData argument", valid.mapKeys { it.key.name })) {
            valid
        } else {
            null
        }
    }

    /** Returns the network's name. */
    fun validateSocialNetworkConnect(network: DTDSocialNetwork): String? =
        if (Validator.notNullOrEmpty("socialNetworkConnect", "The socialNetwork value", network.value)) {
            // Only network.value is checked and returned.
            network.value
        } else {
            null
        }

    fun validateSocialNetworkPost(network: DTDSocialNetwork, reason: String): SocialNetworkPostData? {
        val method = "socialNetworkPost"
        if (!Validator.notNullOrEmpty(method, "The socialNetwork value", network.value) ||
            !Validator.notNullOrEmpty(method, "The reason argument", reason)
        ) {
            return null
        }
        return SocialNetworkPostData(network.value, reason)
    }

    /**
     * Each string is a purchase's JSON. Unparsable purchases are logged and skipped; null when
     * none is left.
     */
    fun validateSubscriptionHistory(history: List<String>): List<JSONObject>? {
        val method = "subscriptionHistory"
        // Each string JSONObject can't parse is logged with its exception and dropped.
        val purchases = history.mapNotNull { purchase ->
            try {
                JSONObject(purchase)
            } catch (e: JSONException) {
                Logger.error("${Validator.methodOccurred(method)}\n\tThe purchase [$purchase] is not valid JSON!", e)
                null
            }
        }
        // Two strings with one bad one leave one purchase and pass; when both fail, this error
        // follows the two per-item ones.
        if (purchases.isEmpty()) {
            Logger.error("${Validator.methodOccurred(method)}\n\tThe purchase list has no valid purchase!", null)
            return null
        }
        return purchases
    }

    /** The step must be non-negative. */
    fun validateTutorial(step: Int): Int? =
        if (Validator.inInterval("tutorial", "The step argument value", step, 0, Int.MAX_VALUE)) step else null

    /** Null is refused; an empty id is allowed and means back to the default user. */
    fun validateUserId(method: String, userId: String?): String? =
        if (Validator.notNull(method, "The userId argument", userId)) userId else null

    fun validateReplaceUserId(method: String, prevUserId: String?, userId: String?): ReplaceUserIdData? {
        // Both ids must be non-empty, unlike validateUserId; the null tests smart-cast them for
        // ReplaceUserIdData.
        if (!Validator.notNullOrEmpty(method, "The fromUserId argument", prevUserId) || prevUserId == null ||
            !Validator.notNullOrEmpty(method, "The toUserId argument", userId) || userId == null
        ) {
            return null
        }
        return ReplaceUserIdData(prevUserId, userId)
    }

    /** Keeps the entries with a non-empty name and a non-negative amount. */
    private fun validResources(method: String, argument: String, resources: Map<String, Long>): Map<String, Long> =
        resources.filter { (name, amount) ->
            Validator.notNullOrEmpty(method, "The $argument resource name", name) &&
                Validator.inInterval(method, "The $argument [$name] amount", amount, 0L, Long.MAX_VALUE)
        }
}
