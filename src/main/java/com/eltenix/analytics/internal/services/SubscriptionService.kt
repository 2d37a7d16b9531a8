/*
 * Keeps one record per active project in storage that marks whether the restore-history event has
 * been sent, creating it on first access. The property and both setters go through
 * getOrCreateRecord, so any of them may insert the record; the setters then write the changed flag
 * back by the record's _id. isHistoryNeedReset compares the active project's subscription config
 * version with the one the backend sent.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.managers.StateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import app.analytics.purchase.RestoreStateModel
import analytics.storage.query.IntegerColumnType
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter

internal class SubscriptionService(
    private val stateManager: StateManager,
    private val subscriptionRepository: IRepository<RestoreStateModel>
): ISubscriptionService {

    /**
     * Each read queries storage and may insert a record.
     */
    override val isNeedRestoreHistory: Boolean get() {
        val record = getOrCreateRecord()
        return !record.alreadySendRestoreEvent
    }

    override fun markAsSendRestoredHistory() {
        val record = getOrCreateRecord()
        record.alreadySendRestoreEvent = true
        // The update matches on the record's _id.
        subscriptionRepository.update(
            listOf(EventParam("_id", ParamValue.LongParamValue(record.idKey))),
            record
        )
    }

    override fun resetHistoryMark() {
        val record = getOrCreateRecord()
        record.alreadySendRestoreEvent = false
        subscriptionRepository.update(
            listOf(EventParam("_id", ParamValue.LongParamValue(record.idKey))),
            record
        )
    }

    override fun isHistoryNeedReset(config: ConfigEntry): Boolean {
        val projectSbsVersion = stateManager.getActiveProject().configuration.sbsConfigVersion
        val backendSbsVersion = config.sbsConfigVersion
        // Example: project version 3 with backend version 4 gives true, equal versions give false,
        // and a backend version of 0 gives false whatever the project holds.
        if (backendSbsVersion == 0L) {
            return false
        }
        return projectSbsVersion != backendSbsVersion
    }

    private fun getOrCreateRecord(): RestoreStateModel {
        val project = stateManager.getActiveProject()

        // Every row is loaded and the first whose projectId matches the active project wins, so
        // with duplicates later rows are ignored.
        val record = subscriptionRepository.getAll(
            listOf(
                SelectParameter("_id", RealColumnType),
                SelectParameter("projectId", RealColumnType),
                SelectParameter("alreadySendRestoreEvent", IntegerColumnType)
            )
        ).firstOrNull { it.projectId == project.idKey }
        if (record != null) {
            return record
        }
        // Если записи не существует в базе, создаём её
        val newRecord = RestoreStateModel(1, project.idKey, false)
        // Inserting the new record lets later calls find it by projectId instead of creating
        // another.
        subscriptionRepository.insert(newRecord)
        return newRecord
    }
}
