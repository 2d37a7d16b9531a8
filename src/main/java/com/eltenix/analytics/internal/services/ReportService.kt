/*
 * Turns tracked events into report packages and sends them to the backend, either at once or after
 * buffering them in storage. A flash event is wrapped in a one-report package and sent on the
 * flash queue without being stored. Buffered events are grouped per user into reports of at most
 * the project's countForRequest events. They are saved as one package per user and removed from
 * the event repository. sendSavedReports then loads every stored package and sends them in one
 * network-queue job, while isSending and resendPending keep a second send from starting during a
 * running one.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.IBackend
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import app.analytics.event.Event
import analytics.packages.AppInfo
import analytics.packages.PackagesModel
import backend.identification.Verdict
import analytics.storage.query.NullColumnType
import analytics.storage.query.NumericColumnType
import analytics.storage.query.ParamOperator
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import app.sdk.tasks.ReportDeleteTask
import app.sdk.tasks.ReportFlushTask
import app.sdk.tasks.ReportResetTask
import java.util.Collections

internal class ReportService(
    val stateManager: IStateManager,
    internal val reportsRepository: IRepository<PackagesModel>,
    private val eventRepository: IRepository<EventObject>,
    val backend: IBackend
): IReportService {

    private var sendQueue: MutableList<Long> = Collections.synchronizedList(mutableListOf<Long>())

    /**
     * Set to true only by sendSavedReports once it has reports to send; while true, further calls
     * just set resendPending and return.
     */
    internal var isSending = false
    internal var resendPending = false
    /**
     * Invoked from the network job after each approved report, so it runs once per sent package,
     * not once per batch.
     */
    override var onReportSendAction: (() -> Unit)? = null

    /**
     * Project, user and identifiers are read on the calling thread before queueing, so the job
     * uses values captured at call time; the package is never stored, so a non-approved verdict is
     * only not logged and the event is not retried.
     */
    override fun sendFlashEvent(event: Event) {
        val project = stateManager.getActiveProject()
        val user = stateManager.getActiveUser()
        val identifiers = stateManager.getIdentifiers(user)
        val report = buildReport(listOf(event.json))
        val pack = PackagesModel(packages = listOf(report))
        QueueManager.runFlashQueue {
            Logger.info("Trying to send the Report [${pack.uuid}]")
            val response = backend.sendAnalytic(project.applicationKey, identifiers, pack)
            if (response is Verdict.Approved) {
                Logger.info("The report [${pack.uuid}] has been sent successfully")
            }
        }
    }

    /**
     * Users are processed in idKey order, and each iteration reloads all buffered events and keeps
     * those whose userId matches.
     */
    override fun sendBufferedEvents() {
        val users = stateManager.getAllUsers()
        val sortedUsers = users.sortedBy { it.idKey }
        sortedUsers.forEach { user ->
            val events = eventRepository.getAll(EventObject.columnsTypes).filter { it.userId == user.idKey }
            if (events.isEmpty().not()) {
                val reports = mutableListOf<AppInfo>()
                val project = stateManager.getActiveProject()
                val eventsPerRequest = project.configuration.countForRequest

                // разбиваем события на пакеты не больше countForRequest
                var eventsJson = mutableListOf<String>()
                events.forEachIndexed { index, event ->
                    eventsJson.add(event.eventJson)
                    // Example: five events with countForRequest 2 give reports of 2, 2 and 1
                    // events, the index check closing the last partial chunk; with countForRequest
                    // 0 or less every event becomes its own report.
                    if (eventsJson.size >= eventsPerRequest || index == events.size - 1) {
                        reports.add(buildReport(eventsJson))
                        // Assigning a new list instead of clearing leaves the list already handed
                        // to buildReport untouched.
                        eventsJson = mutableListOf()
                    }
                }
                val pack = PackagesModel(userId = user.idKey, packages = reports)
                // The serialized packages are put in packagesJson before insert, since
                // sendSavedReports reads that column back.
                pack.packagesJson = pack.json
                reportsRepository.insert(pack)

                val eventsParams = events.map {
                    EventParam("_id", ParamValue.LongParamValue(it.idKey))
                }
                // Deletion is keyed by the _id of each event just packaged, and runs only after
                // the package has been inserted.
                eventRepository.delete(events, eventsParams, ParamOperator.JEST_ONE)
            }
        }

        // Runs after every user is processed and also picks up packages stored by earlier calls.
        sendSavedReports()
    }

    override fun removeInactiveUsers(users: List<User>) {
        // An empty user list gives no parameters, and then no delete is issued.
        val params = users.map { EventParam("userId", ParamValue.LongParamValue(it.idKey)) }
        if (params.isNotEmpty()) {
            reportsRepository.delete(users, params, ParamOperator.JEST_ONE)
        }
    }

    override fun removeAllReports() {
        reportsRepository.deleteAll()
    }

    internal fun sendSavedReports() {
        if (isSending) {
            resendPending = true
            return
        }

        // Packages are gathered user by user in idKey order, which is the order they are sent in.
        val users = stateManager.getAllUsers().sortedBy { it.idKey }
        val currentUser = stateManager.getActiveUser()
        val project = stateManager.getActiveProject()
        val projectChecksum = project.applicationKey

        val messages = mutableListOf<PackagesModel>()
        users.forEach { user ->
            val identifiers = stateManager.getIdentifiers(user)
            // для юзеров, отличных от текущего убираем идентификаторы
            if (user.idKey != currentUser.idKey) {
                // Only the active user's reports keep the eltenix identifiers; other users'
                // reports are sent without them.
                identifiers.eltenixId = null
                identifiers.crossPlatformEltenixId = null
                identifiers.eltenixIdTimestamp = null
            }
            // Each iteration loads every stored package with these four columns and filters by
            // userId.
            val userMessages = reportsRepository.getAll(
                listOf(
                    SelectParameter("_id", RealColumnType),
                    SelectParameter("userId", RealColumnType),
                    SelectParameter("packagesJson", NullColumnType),
                    SelectParameter("uuid", NumericColumnType)
                )
            ).filter { it.userId == user.idKey }

            if (userMessages.isNotEmpty()) {
                userMessages.forEach {
                    // The checksum is the project's applicationKey; both values are stored on the
                    // model so the network job reads them from the message rather than from
                    // stateManager.
                    it.checksum = projectChecksum
                    it.identifiers = identifiers
                }
                messages.addAll(userMessages)
                Logger.info("Send buffered events for user [${user.userId ?: ""}]")
            }
        }

        // With nothing to send the method returns and leaves isSending unchanged.
        if (messages.isNotEmpty()) {
            isSending = true
        } else {
            return
        }
        QueueManager.runNetwork {
            for (message in messages) {
                Logger.info("Trying to send the Report [${message.uuid}]")
                val identifiers = message.identifiers
                val checksum = message.checksum
                // A message lacking identifiers or checksum is skipped and stays in storage.
                if (identifiers != null && checksum != null) {
                    // A verdict other than Approved or Denied matches no branch, so that report
                    // stays stored and the loop moves on.
                    when (backend.sendAnalytic(checksum, identifiers, message)) {
                        is Verdict.Approved -> {
                            Logger.info("The report [${message.uuid}] has been sent successfully")
                            QueueManager.runIncoming(ReportDeleteTask(this, message))
                            onReportSendAction?.invoke()
                        }

                        is Verdict.Denied -> {
                            // A denial stops the loop, so the remaining messages are not
                            // attempted, and a reset task is posted instead of the flush.
                            Logger.debug("The network queue is stopped")
                            sendQueue.clear()
                            QueueManager.runIncoming(ReportResetTask(this))
                            return@runNetwork
                        }
                    }
                }
            }
            // Reached only when the loop ends without a denial.
            QueueManager.runIncoming(ReportFlushTask(this))
        }
    }

    private fun buildReport(events: List<String>): AppInfo {
        // Application and device data are read on every call, so each report reflects the state at
        // build time.
        val appData = stateManager.getApplicationData()
        val deviceData = stateManager.getDeviceConstants()
        return AppInfo(
            deviceData.language,
            appData.appVersion,
            appData.codeVersion.toString(),
            appData.sdkVersionName,
            appData.sdkVersionCode,
            appData.bundleId,
            appData.platformEngine,
            appData.installSource,
            events
        )
    }

}
