/*
 * Callable that clears both the pending-resend and sending flags without sending anything.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.services.ReportService

internal class ReportResetTask(private val reportService: ReportService) : () -> Unit {
    override fun invoke() {
        reportService.resendPending = false
        reportService.isSending = false
    }
}
