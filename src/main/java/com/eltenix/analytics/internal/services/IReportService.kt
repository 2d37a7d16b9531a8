/*
 * Reports go out either as one event sent at once or as the buffered ones, and are dropped per
 * user or all together.
 */
package com.eltenix.analytics.internal.services

import app.analytics.event.Event
import com.eltenix.analytics.internal.domain.User

interface IReportService {
    /** Run after each report the backend approved. */
    var onReportSendAction: (() -> Unit)?
    fun sendFlashEvent(event: Event)
    fun sendBufferedEvents()
    fun removeInactiveUsers(users: List<User>)
    fun removeAllReports()
}
