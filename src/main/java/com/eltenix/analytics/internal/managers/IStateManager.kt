package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants

/**
 * The active project, its users and the device's identifiers.
 */
interface IStateManager {
    fun getActiveProject(): Project
    fun getActiveUser(): User
    fun getInactiveUsers(): MutableList<User>
    fun getAllUsers(): MutableList<User>

    /** An unknown user id creates that user; "" returns to the default user. */
    fun activateUser(userId: String)
    fun replaceUserId(user: User, userId: String)
    fun getActiveDeviceIdentifiers(): DeviceIdentifiers

    /** A fresh copy of the identifiers a request for this user carries. */
    fun getIdentifiers(user: User): Identifiers
    fun getApplicationData(): ApplicationData
    fun getDeviceConstants(): DeviceConstants
}
