package com.eltenix.analytics.internal.services

import analytics.storage.query.ParamValue
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import kotlin.math.ceil

/**
 * Sessions of the active user. A session id is its start time; a return to the foreground within
 * the configured timeout after the last background time continues the session.
 */
class ActivityService(
    private val stateManager: IStateManager,
    private val userRepository: IRepository<User>
) {
    var isActive = false
        private set

    private var sessionId: Long? = null

    /**
     * Returns true when a new session was started, false when the last one continues.
     */
    fun startActivity(): Boolean {
        val now = System.currentTimeMillis()
        val user = stateManager.getActiveUser()
        val lastBackgroundTime = user.lastBackgroundTime
        val continues = user.sessionId != null && lastBackgroundTime != null &&
            now - lastBackgroundTime < stateManager.getActiveProject().configuration.sessionTimeout
        if (!continues) user.sessionId = now
        user.lastForegroundTime = now
        save(user)
        sessionId = user.sessionId
        isActive = true
        return !continues
    }

    /** The current session's id, null while no session is active. */
    fun getSessionId(): Long? = if (isActive) sessionId else null

    /**
     * Ends the foreground time and gives its length in whole seconds, rounded up.
     */
    fun stopActivity(): Long? {
        if (!isActive) return null
        isActive = false
        val now = System.currentTimeMillis()
        val user = stateManager.getActiveUser()
        user.lastBackgroundTime = now
        save(user)
        return user.lastForegroundTime?.let { ceil((now - it) / 1000.0).toLong() }
    }

    /**
     * Keeps the last background time close while in the foreground, so a session the app did not
     * close ends near the time the app was left.
     */
    fun updateLastBackgroundTime() {
        if (!isActive) return
        val user = stateManager.getActiveUser()
        user.lastBackgroundTime = System.currentTimeMillis()
        save(user)
    }

    private fun save(user: User) {
        userRepository.update(listOf(EventParam("_id", ParamValue.LongParamValue(user.idKey))), user)
    }
}
