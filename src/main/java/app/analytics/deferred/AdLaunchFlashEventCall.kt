package app.analytics.deferred

import app.analytics.event.TimestampedEvent
import com.eltenix.analytics.internal.validator.Validator

/** Sends the "al" alive event, at each tick of its timer, unless it is excluded. */
internal class AdLaunchFlashEventCall(private val service: AnalyticsController) : () -> Unit {
    override fun invoke() {
        if (Validator.isExcluded("al", null)) return
        // The timestamp is taken when invoke runs, not when this object was created.
        service.reportService.sendFlashEvent(TimestampedEvent("al", System.currentTimeMillis()))
    }
}
