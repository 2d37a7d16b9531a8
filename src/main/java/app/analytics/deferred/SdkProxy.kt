/*
 * Forwards public analytics calls to an SDK delegate that may not exist yet. Each queued block
 * reads sdk once when it runs. If sdk is null, the call is dropped with a not-initialized error,
 * or silently for the lifecycle hooks. eventParamLimit is answered at once, from the delegate or
 * from the default configuration.
 */
package app.analytics.deferred

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules
import app.analytics.event.EventCategory

/**
 * Every call but eventParamLimit is queued on the incoming queue, and sdk is checked when it
 * runs, not when it is requested.
 */
class SdkProxy {
    /**
     * Null until it is assigned. Queued blocks read it only when they run, so a call requested
     * early still reaches the delegate if sdk is set before that block runs.
     */
    internal var sdk: SdkDelegate? = null

    fun virtualCurrencyPayment(purchaseId: String, purchaseType: String, amount: Int, resources: Map<String, Int>) {
        QueueManager.runIncoming {
            // The local copy lets the null check smart-cast, and it keeps one delegate for the
            // whole block.
            val sdk = sdk
            if (sdk == null) {
                logNotInitialized("virtualCurrencyPayment")
            } else {
                // Widens each Int amount to Long while keeping the entry order, e.g. {gold=5,
                // gems=2} becomes {gold=5L, gems=2L}.
                val prices = LinkedHashMap<String, Long>()
                for ((key, value) in resources.entries) {
                    prices.put(key, value.toLong())
                }
                val payment = ValidatorRules.validateVirtualCurrencyPayment(purchaseId, purchaseType, amount.toLong(), EventCategory(prices.toMap()))
                if (payment != null && !Validator.isExcluded("vp", purchaseId)) {
                    sdk.sendVirtualCurrencyPayment(payment.purchaseId, payment.purchaseType, amount.toLong(), payment.boundedResources)
                }
            }
        }
    }

    fun sendBufferedEvents() {
        QueueManager.runIncoming {
            val sdk = sdk
            if (sdk == null) {
                logNotInitialized("sendBufferedEvents")
            } else {
                sdk.sendBufferedEvents()
            }
        }
    }

    /**
     * Falls back to the default configuration's eventParamsCount when sdk is null.
     */
    val eventParamLimit: Int
        get() {
            return sdk?.getEventParamsCount() ?: ConfigEntry.defaultConfiguration().eventParamsCount
        }

    public fun logNotInitialized(method: String) {
        Logger.error("In the $method method an error has occurred: The SDK is not initialized yet!", null)
    }

    /**
     * Both hooks use sdk?., so with no delegate they do nothing and log nothing.
     */
    public val lifecycle: ILifecycle = object : ILifecycle {
        override fun onEnterBackground() {
            QueueManager.runIncoming {
                sdk?.stopActivity()
            }
        }

        override fun onEnterForeground() {
            QueueManager.runIncoming {
                sdk?.startActivity()
            }
        }
    }
}
