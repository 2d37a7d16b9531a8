/*
 * Each event is stored as a row tied to a user, and after every insert the stored rows are counted
 * against the active project's countForRequest; reaching it hands onEnoughEvents to
 * QueueManager.runIncoming. Rows are deleted either all at once or by user.
 */
package com.eltenix.analytics.internal.services

import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import app.analytics.event.Event
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.deleteByUsers

/**
 * Stores events per user until they are packed into reports.
 */
class EventsService(
    private val stateManager: IStateManager,
    private val eventRepository: IRepository<EventObject>
) {
    /** Queued once countForRequest events or more are stored. */
    var onEnoughEvents: (() -> Unit)? = null

    /**
     * The default user is looked up in stateManager at each call that omits one.
     */
    fun addEvent(event: Event, user: User = stateManager.getActiveUser()) {
        eventRepository.insert(EventObject(userId = user.idKey, code = event.code, eventJson = event.json))
        Logger.debug("Event added for user [${user.userId ?: ""}]: $event", null)
        // Only _id is read and the rows of every user are counted, so with countForRequest 50 the
        // 50th insert and each later one queue the callback again until rows are deleted.
        val stored = eventRepository.getAll(listOf(SelectParameter("_id", RealColumnType))).size
        if (stored >= stateManager.getActiveProject().configuration.countForRequest) {
            onEnoughEvents?.let { QueueManager.runIncoming(it) }
        }
    }

    fun removeAllEvents() = eventRepository.deleteAll()

    fun removeInactiveUsers(users: List<User>) = eventRepository.deleteByUsers(users)
}
