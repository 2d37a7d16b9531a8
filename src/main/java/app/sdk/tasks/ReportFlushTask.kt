/*
 * Ends a send cycle by clearing isSending, then calls sendSavedReports once when a resend was
 * requested meanwhile.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.services.ReportService

internal class ReportFlushTask(private val reportService: ReportService) : () -> Unit {
    override fun invoke() {
        reportService.isSending = false
        if (reportService.resendPending) {
            // Clearing before the call keeps any new request raised during sendSavedReports.
            reportService.resendPending = false
            reportService.sendSavedReports()
        }
    }
}
