/*
 * On each currency accrual timer tick, logs a debug line and then flushes the owner's currency
 * accruals.
 */
package app.analytics.deferred

import com.eltenix.analytics.internal.logger.Logger

internal class ServiceTask(private val owner: AnalyticsController) : Function0<Unit> {
    override fun invoke() {
        Logger.debug("Currency accrual timer tick", null)
        owner.flushCurrencyAccruals()
    }
}
