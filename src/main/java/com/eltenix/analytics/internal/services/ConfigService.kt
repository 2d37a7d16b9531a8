/*
 * Reads the project key and the user's identifiers on the caller's thread, then runs the backend
 * call on the network lane. Results are queued back on the incoming lane as tasks, so state
 * changes happen there. Every path that gets a configuration or identifiers, and the failed
 * configuration fetch, also queues a ConfigFlagSetter. Because each lane runs in order, it comes
 * after any update queued before it. A retry asked for by the backend goes through a timer and
 * back onto the network lane with the same identifiers and a higher attempt count.
 */
package com.eltenix.analytics.internal.services

import analytics.storage.query.ParamValue
import app.identifiers.SdkSink
import app.sdk.tasks.BackendIdentifiersTask
import app.sdk.tasks.ConfigFlagSetter
import app.sdk.tasks.SdkConfigUpdateTask
import backend.identification.BackendMessage
import backend.identification.EltenixIdentifiers
import backend.identification.IdentificationRetry
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.IBackend
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Fetches the configuration and the device's backend identifiers on the network lane, and hands
 * the results back on the incoming lane.
 */
class ConfigService internal constructor(
    private val stateManager: IStateManager,
    private val backend: IBackend,
    private val deviceIdentifiersRepository: IRepository<DeviceIdentifiers>
) {
    var isReady = false
    var onSdkConfigUpdate: ((ConfigEntry) -> Unit)? = null

    /** Told when new backend identifiers are stored. */
    var identifiersSink: SdkSink? = null

    /**
     * The timer is created lazily, on the first retry only. Its thread is a daemon, so pending
     * retries do not keep the process alive.
     */
    private val retryTimer by lazy { Timer("eltenix-identification", true) }

    /**
     * A configuration that can't be had leaves the stored one in force.
     */
    fun receiveSdkConfig() {
        val applicationKey = stateManager.getActiveProject().applicationKey
        // The identifiers are captured before switching lanes, so the request describes the user
        // that was active when this was called.
        val message = BackendMessage("{}", stateManager.getIdentifiers(stateManager.getActiveUser()))
        QueueManager.runNetwork {
            when (val config = backend.fetchConfig(applicationKey, message)) {
                is ConfigEntry -> {
                    // Both tasks are queued on the same in-order lane, so the configuration update
                    // runs before the flag setter.
                    QueueManager.runIncoming(SdkConfigUpdateTask(this, config))
                    QueueManager.runIncoming(ConfigFlagSetter(this))
                }
                else -> {
                    Logger.warning("The configuration was not received, the stored one is used", null)
                    // The flag setter is queued even on failure, so waiting on the configuration
                    // ends with the stored one in force.
                    QueueManager.runIncoming(ConfigFlagSetter(this))
                }
            }
        }
    }

    /**
     * The backend serves no A/B configuration, so there is nothing to wait for.
     */
    fun receiveABConfig() {
        QueueManager.runIncoming(ConfigFlagSetter(this))
    }

    fun receiveUserBackendIds() {
        val user = stateManager.getActiveUser()
        // The chain starts at attempt 0, and a missing previous user id is passed as "".
        QueueManager.runNetwork(BackendIdentifiersTask(this, user.idKey, user.previousUserId ?: "", stateManager.getIdentifiers(user), 0))
    }

    /**
     * Runs on the network lane. attempt counts the retries the backend asked for.
     */
    fun getBackendIdentifiers(userId: Long, previousUserId: String, ids: Identifiers, attempt: Long) {
        val applicationKey = stateManager.getActiveProject().applicationKey
        // This call blocks the network lane until the backend answers.
        when (val result = backend.identify(applicationKey, BackendMessage("{}", ids))) {
            is EltenixIdentifiers -> {
                QueueManager.runIncoming {
                    // The answer is for the user that asked; another user asks again when activated
                    if (stateManager.getActiveUser().idKey == userId) storeIdentifiers(result)
                }
                // Queued after the store task, so it runs once the identifiers are handled,
                // whether or not they were stored.
                QueueManager.runIncoming(ConfigFlagSetter(this))
            }
            is IdentificationRetry -> retryTimer.schedule(result.retryAfter) {
                Logger.debug("Identification retry [${attempt + 1}] for user [$previousUserId]", null)
                QueueManager.runNetwork(BackendIdentifiersTask(this@ConfigService, userId, previousUserId, ids, attempt + 1))
            }
            else -> Logger.warning("Identification ended without identifiers: $result", null)
        }
    }

    /**
     * Stores the values of a default-built EltenixIdentifiers over the current ones. The sink is
     * told only if that object's eltenixId is non-null.
     */
    fun resetUserBackendIds() = storeIdentifiers(EltenixIdentifiers())

    /**
     * Updates the cached identifiers object in place before writing it, so getIdentifiers reports
     * the new values at once, without a reload.
     */
    private fun storeIdentifiers(result: EltenixIdentifiers) {
        val identifiers = stateManager.getActiveDeviceIdentifiers()
        identifiers.eltenixId = result.eltenixId
        identifiers.crossPlatformEltenixId = result.crossPlatformEltenixId
        identifiers.eltenixIdTimestamp = result.eltenixIdTimestamp
        deviceIdentifiersRepository.update(listOf(EventParam("_id", ParamValue.LongParamValue(identifiers.idKey))), identifiers)
        // The row is written in every case, but a null eltenixId neither logs nor notifies the
        // sink.
        if (result.eltenixId != null) {
            Logger.info("Backend identifiers received:\n$result", null)
            identifiersSink?.onDeviceIdentifiersUpdated()
        }
    }
}
