/*
 * The project is looked up or inserted once, at construction. The active user and the device
 * identifiers are cached in fields and filled on first use. Users are re-read from storage on
 * every call and filtered by the project's key. getActiveUser, activateUser and setActive keep the
 * cached user and project.activeUserId in step, writing the project row when the id changes.
 * Building the default user needs the device identifier, so the first call that needs a user may
 * also create and store the identifiers row.
 */
package com.eltenix.analytics.internal.managers

import analytics.storage.query.ParamValue
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.utils.isInvalidAdvertisingId
import device.info.DeviceInfo
import java.util.UUID

/**
 * Finds the project of the application key, or creates it on a first start. The default user and
 * the device identifiers are created the first time they are asked for, after the migration had
 * its chance to bring the older SDK's user and UUID.
 */
class StateManager(
    applicationKey: String,
    private val coreFactory: CoreFactory,
    val deviceInfo: DeviceInfo
) : IStateManager {

    /**
     * The project is matched by applicationKey; when none matches, one with default values is
     * inserted. Either way the same object is kept for the manager's whole life.
     */
    private val project = coreFactory.projectStorage.getAll(Project.columnsTypes).firstOrNull { it.applicationKey == applicationKey }
        ?: Project(applicationKey = applicationKey).also { coreFactory.projectStorage.insert(it) }

    private var activeUser: User? = null
    private var deviceIdentifiers: DeviceIdentifiers? = null

    override fun getActiveProject() = project

    override fun getActiveUser(): User {
        // The cache is used only while it still matches the project's activeUserId, so any change
        // to that id makes the next call reload from storage.
        activeUser?.takeIf { it.idKey == project.activeUserId }?.let { return it }
        // A null activeUserId, or one whose row is gone, falls back to the default user, which is
        // created if needed.
        val user = users().firstOrNull { it.idKey == project.activeUserId } ?: defaultUser()
        setActive(user)
        return user
    }

    override fun getInactiveUsers(): MutableList<User> {
        // Calling getActiveUser first may create and activate the default user, so the result
        // never includes that user.
        val activeId = getActiveUser().idKey
        return users().filter { it.idKey != activeId }.toMutableList()
    }

    override fun getAllUsers() = users()

    override fun activateUser(userId: String) {
        val user = if (userId.isEmpty()) {
            defaultUser()
        } else {
            // Users are matched by their userId string; an unknown id inserts a new, non-default
            // user for this project, which then becomes active.
            users().firstOrNull { it.userId == userId }
                ?: User(projectId = project.idKey, userId = userId).also { coreFactory.userStorage.insert(it) }
        }
        setActive(user)
    }

    override fun replaceUserId(user: User, userId: String) {
        user.previousUserId = user.userId
        user.userId = userId
        // The update is matched by "_id", and the row keeps its key while its userId changes.
        coreFactory.userStorage.update(listOf(EventParam("_id", ParamValue.LongParamValue(user.idKey))), user)
        // The cached active user may be another copy of this row
        activeUser = null
    }

    /**
     * After the first call the cached object is returned, so changes made to it in place are what
     * getIdentifiers reports. Without a cache, the row for this project is loaded, or a new one is
     * inserted with a freshly chosen device identifier.
     */
    override fun getActiveDeviceIdentifiers(): DeviceIdentifiers = deviceIdentifiers
        ?: (coreFactory.deviceIdentifiersStorage.getAll(DeviceIdentifiers.columnsTypes).firstOrNull { it.projectId == project.idKey }
            ?: DeviceIdentifiers(projectId = project.idKey, deviceIdentifier = newDeviceIdentifier())
                .also { coreFactory.deviceIdentifiersStorage.insert(it) })
            .also { deviceIdentifiers = it }

    /**
     * The default user's userId is the device identifier, so it is sent as null rather than
     * repeating that value.
     */
    override fun getIdentifiers(user: User): Identifiers {
        val device = getActiveDeviceIdentifiers()
        return Identifiers(
            device.deviceIdentifier,
            device.previousDeviceIdentifier,
            if (user.isDefaultUser) null else user.userId,
            user.previousUserId,
            device.eltenixId,
            device.crossPlatformEltenixId,
            device.eltenixIdTimestamp
        )
    }

    override fun getApplicationData() = deviceInfo.applicationData.value

    override fun getDeviceConstants() = deviceInfo.deviceConstants.value

    /**
     * Each call reads every user row and filters in memory, so it sees writes made through
     * userStorage by other code.
     */
    private fun users() = coreFactory.userStorage.getAll(User.columnsTypes).filter { it.projectId == project.idKey }.toMutableList()

    /**
     * The default user takes the device identifier as its userId; creating it can therefore
     * trigger newDeviceIdentifier and insert the identifiers row.
     */
    private fun defaultUser() = users().firstOrNull { it.isDefaultUser }
        ?: User(projectId = project.idKey, userId = getActiveDeviceIdentifiers().deviceIdentifier, isDefaultUser = true)
            .also { coreFactory.userStorage.insert(it) }

    private fun setActive(user: User) {
        activeUser = user
        // The project row is written only when the active id actually changes, so re-activating
        // the current user costs no write.
        if (project.activeUserId != user.idKey) {
            project.activeUserId = user.idKey
            coreFactory.projectStorage.update(listOf(EventParam("_id", ParamValue.LongParamValue(project.idKey))), project)
        }
    }

    /**
     * The older SDK's UUID, else a valid advertising id, else the Android id, else a new UUID.
     */
    private fun newDeviceIdentifier(): String {
        // An existing UUID row wins, so every project on the device that needs new identifiers
        // gets the same one.
        coreFactory.elteNixUuidStorage.getAll(ElteNixUuid.columnsTypes).firstOrNull()?.let { return it.uuid }
        val advertisingId = (deviceInfo.advertisingId.value as? AdvertisingIdResult.AdvertisingId)?.id
        // The advertising id is used only when it was read successfully and passes
        // isInvalidAdvertisingId.
        if (advertisingId != null && !advertisingId.isInvalidAdvertisingId()) return advertisingId
        deviceInfo.deviceConstants.value.androidId.takeIf { it.isNotEmpty() }?.let { return it }
        // Only this generated UUID is stored, so a later call returns it through the first check.
        return ElteNixUuid(uuid = UUID.randomUUID().toString()).also { coreFactory.elteNixUuidStorage.insert(it) }.uuid
    }
}
