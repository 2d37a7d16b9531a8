/*
 * The users known to the SDK and the active one: switching and replacing ids, level, location,
 * tutorial steps and resource aggregation, and which users are inactive, so their rows can be
 * removed.
 */
package com.eltenix.analytics.internal.services

import app.analytics.event.progression.Location
import com.eltenix.analytics.internal.domain.User

interface IUserService {
    var userLevel: Int
    val isDefaultUser: Boolean
    val location: Location?
    val allUsers: MutableList<User>
    fun activateUser(userId: String)
    fun replaceUserId(user: User, userId: String)
    fun getActiveUserId(): String?
    fun hasBackendIds(): Boolean
    fun removeInactiveUsers(users: List<User>)
    fun resourceAggregation(isActive: Boolean)
    fun activateLocation(location: Location)
    fun clearLocation()
    fun isTutorialStepMarked(step: Int): Boolean
    fun markTutorialStep(step: Int)
    fun getInactiveUsers(): MutableList<User>
}
