/*
 * Settings are read from the active project that StateManager holds, and changes go through
 * updateProject, which edits that same object in place and then stores it in projectRepository by
 * its _id. Payment marks are separate rows keyed by project id and order id, found by scanning
 * every row. applyConfig keeps Validator.excludedOptions in step with the stored configuration, as
 * the init block does at construction. Device data is assembled from StateManager's constants and
 * deviceInfo.
 */
package com.eltenix.analytics.internal.services

import analytics.storage.query.ParamValue
import app.analytics.event.DeviceInfoEvent
import app.analytics.purchase.Transaction
import app.analytics.sdk.internal.data.model.payment.PaymentMark
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.managers.StateManager
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.validator.Validator
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * The project's settings and marks: tracking status, configuration, payment order ids, the
 * referrer flag and the device's data.
 */
class ProjectService(
    private val stateManager: StateManager,
    private val projectRepository: IRepository<Project>,
    private val paymentMarkRepository: IRepository<PaymentMark>
) {
    init {
        // The stored configuration applies until the backend sends another one
        Validator.excludedOptions = stateManager.getActiveProject().configuration.exclude
    }

    /**
     * A write goes through updateProject, so the getter afterwards reads the changed active
     * project.
     */
    var trackingAvailable: Boolean
        get() = stateManager.getActiveProject().trackingAvailable
        set(value) = updateProject { trackingAvailable = value }

    var isRefererSent: Boolean
        get() = stateManager.getActiveProject().isReferralSent
        set(value) = updateProject { isReferralSent = value }

    val isUserCounting: Boolean
        get() = stateManager.getActiveProject().configuration.userCounting

    /**
     * SHA-256 of the device identifier, in hex.
     */
    val obfuscatedAccountId: String
        get() = MessageDigest.getInstance("SHA-256")
            .digest(getDeviceIdentifiers().deviceIdentifier.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    fun getDeviceIdentifiers(): DeviceIdentifiers = stateManager.getActiveDeviceIdentifiers()

    fun getSDKVersion() = stateManager.getApplicationData().sdkVersionName

    fun paramsCount() = stateManager.getActiveProject().configuration.eventParamsCount

    /**
     * Every mark is read and compared on both ids, so the same order id under another project does
     * not count.
     */
    fun isCurrencyPaymentMarked(orderId: String): Boolean {
        val projectId = stateManager.getActiveProject().idKey
        return paymentMarkRepository.getAll(PaymentMark.columnsTypes).any { it.projectId == projectId && it.orderId == orderId }
    }

    fun markCurrencyPayment(orderId: String) {
        // insert gives the mark its row id in place of -1L; no check for an existing mark is made
        // here, isCurrencyPaymentMarked does that.
        paymentMarkRepository.insert(PaymentMark(-1L, stateManager.getActiveProject().idKey, orderId))
    }

    /**
     * Groups the restored purchases (each a purchase's JSON) by product, with their order ids.
     */
    fun getActualPurchaseList(list: List<JSONObject>): MutableList<Transaction> =
        list.groupBy { it.optString("productId") }
            .map { (productId, purchases) -> Transaction(productId, JSONArray(purchases.map { it.optString("orderId") })) }
            .toMutableList()

    /**
     * Reads the device's data; the advertising id must be read off the main thread.
     */
    fun getDeviceInfo(): DeviceInfoEvent {
        val constants = stateManager.getDeviceConstants()
        val resolution = stateManager.deviceInfo.deviceResolution.value
        // Any result other than AdvertisingIdResult.AdvertisingId becomes null, so the limit flag
        // falls back to false and advertisingId is sent as null.
        val advertising = stateManager.deviceInfo.advertisingId.value as? AdvertisingIdResult.AdvertisingId
        return DeviceInfoEvent(
            osVersion = constants.firmware,
            os = constants.osPlatform,
            displayPpi = resolution.densityDpi,
            displayResolution = resolution.resolution,
            displayDiagonal = resolution.screenSizeInches,
            manufacturer = constants.manufacturer,
            model = constants.model,
            timeZoneOffset = constants.timeZoneOffset,
            extraInt = 0,
            isLimitAdTrackingEnabled = advertising?.limitAdTrackingEnabled ?: false,
            userAgent = constants.userAgent,
            androidId = constants.androidId,
            advertisingId = advertising?.id,
            uuid = getDeviceIdentifiers().deviceIdentifier,
            instanceId = constants.instanceId
        )
    }

    /**
     * Users' data is removed when the new configuration stops counting users.
     */
    fun checkIfNeedRemoveUsersData(config: ConfigEntry) = isUserCounting && !config.userCounting

    /**
     * isUserCounting reads the stored configuration, so checkIfNeedRemoveUsersData gives its
     * answer only before this call: with userCounting true now and false in config, it returns
     * true before and false after.
     */
    fun applyConfig(config: ConfigEntry) {
        updateProject { configuration = config }
        Validator.excludedOptions = config.exclude
    }

    private fun updateProject(change: Project.() -> Unit) {
        val project = stateManager.getActiveProject()
        // The active project is edited in place, so readers of stateManager see the change before
        // the row is written.
        project.change()
        projectRepository.update(listOf(EventParam("_id", ParamValue.LongParamValue(project.idKey))), project)
    }
}
