/*
 * Keeps per-user analytics state by handing identity questions to the state manager and writing
 * changed User records back through the user repository, matched by their _id column. The
 * progression location lives only in memory on this instance, while tutorial steps are stored as
 * TutorialMark rows. Level and resource-aggregation changes first change the active user object
 * taken from the state manager, then update its stored row, so both agree. A tutorial step already
 * marked for the active user is not inserted again.
 */
package com.eltenix.analytics.internal.services

import app.analytics.event.progression.Location
import app.analytics.events.TutorialMark
import analytics.storage.query.ParamOperator
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import analytics.storage.query.TextColumnType
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository

class UserService(
    @JvmField val stateManager: IStateManager,
    @JvmField val userRepository: IRepository<User>,
    @JvmField val tutorialRepository: IRepository<TutorialMark>
) : IUserService {

    /**
     * Held only in memory and never written to a repository, so a new instance starts with no
     * location.
     */
    @JvmField
    var currentLocation: Location? = null

    override fun activateUser(userId: String) {
        stateManager.activateUser(userId)
    }

    override fun replaceUserId(user: User, userId: String) {
        stateManager.replaceUserId(user, userId)
    }

    override fun getActiveUserId(): String? {
        return stateManager.getActiveUser().userId
    }

    override val isDefaultUser: Boolean get() {
        return stateManager.getActiveUser().isDefaultUser
    }

    override fun hasBackendIds(): Boolean {
        val activeDeviceIdentifiers = stateManager.getActiveDeviceIdentifiers()
        // Both the identifier and its timestamp must be present; an identifier without a timestamp
        // counts as no backend ids.
        return activeDeviceIdentifiers.eltenixId != null && activeDeviceIdentifiers.eltenixIdTimestamp != null
    }

    override fun removeInactiveUsers(users: List<User>) {
        val params = arrayListOf<EventParam>()
        users.forEach {
            params.add(EventParam("_id", ParamValue.LongParamValue(it.idKey)))
        }
        // An empty user list builds no params, so no delete call is made at all.
        if (params.isNotEmpty()) {
            // Each user adds one _id param, so users with idKey 3 and 7 give two params.
            userRepository.delete(users, params, ParamOperator.JEST_ONE)
        }
    }

    override fun resourceAggregation(isActive: Boolean) {
        val activeUser = stateManager.getActiveUser()
        activeUser.resourceAggregationEnable = isActive
        // Finds the row by the active user's idKey and writes the whole changed object, not just
        // the flag.
        userRepository.update(listOf(EventParam("_id", ParamValue.LongParamValue(activeUser.idKey))), activeUser)
        Logger.debug("Resource aggregation is ${if (isActive) "Enable" else "Disable"}", null)
    }

    override var userLevel: Int
        set(currentLevel) {
        val activeUser = stateManager.getActiveUser()
        activeUser.level = currentLevel
        // The getter below reads the level from the state manager's active user, not from the
        // repository.
        userRepository.update(listOf(EventParam("_id", ParamValue.LongParamValue(activeUser.idKey))), activeUser)
    }

    get() {
        return stateManager.getActiveUser().level
    }

    override fun activateLocation(location: Location) {
        Logger.info("Activated ProgressionEvent: [${location.name}]", null)
        currentLocation = location
    }

    override val location: Location? get() {
        return currentLocation
    }

    override fun clearLocation() {
        currentLocation = null
    }

    override fun isTutorialStepMarked(step: Int): Boolean {
        val activeUser = stateManager.getActiveUser()
        // Only userId and step of this object are compared below; its first argument plays no part
        // in the match.
        val tutorialMark = TutorialMark(-1L, userId = activeUser.idKey, step = step)
        val selectParams = arrayOf(
            SelectParameter("_id", RealColumnType),
            SelectParameter("userId", RealColumnType),
            SelectParameter("step", TextColumnType)
        )
        // Loads every stored mark for all users, then matches in memory; the loop returns on the
        // first hit.
        val all = tutorialRepository.getAll(selectParams.toList())
        if (all.isNotEmpty()) {
            all.forEach {
                if (it.userId == tutorialMark.userId && it.step == tutorialMark.step) {
                    return true
                }
            }
        }
        return false
    }

    override fun markTutorialStep(step: Int) {
        // Checking first keeps a step from being stored twice for the same user.
        if (isTutorialStepMarked(step)) return
        val activeUser = stateManager.getActiveUser()
        val tutorialMark = TutorialMark(-1L, userId = activeUser.idKey, step = step)
        tutorialRepository.insert(tutorialMark)
        Logger.info("The tutorial step [$step] is saved", null)
    }

    override fun getInactiveUsers(): MutableList<User> {
        return stateManager.getInactiveUsers()
    }

    override val allUsers: MutableList<User> get() {
        return stateManager.getAllUsers()
    }
}
