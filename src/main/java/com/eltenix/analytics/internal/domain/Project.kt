/*
 * Maps a project row to and from storage, keeping its configuration as a JSON string. toList
 * serialises the configuration with toJson, and updateData parses it back with
 * ConfigEntry.fromJson. The other fields pass through unchanged, with activeUserId nullable, so no
 * active user can be stored. load takes the key from "_id" and fills the rest through updateData.
 * Writers, such as the state manager's setActive, change a field and then write the whole list
 * back.
 */
package com.eltenix.analytics.internal.domain

import analytics.storage.query.BlobColumnType
import analytics.storage.query.IntegerColumnType
import analytics.storage.query.NumericColumnType
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import analytics.storage.query.SelectRecords
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.get

/**
 * A row of projects, one per application key; the configuration is kept as JSON.
 */
class Project(
    override var idKey: Long = -1,
    var applicationKey: String = "",
    var activeUserId: Long? = null,
    var trackingAvailable: Boolean = true,
    var configuration: ConfigEntry = ConfigEntry.defaultConfiguration(),
    var isReferralSent: Boolean = false,
    var isMigrated: Boolean = false
) : DbModel() {

    override val modelColumnsTypes get() = columnsTypes

    /**
     * The row key is not in this list, so an update has to name "_id" in its own condition.
     */
    override fun toList() = listOf(
        EventParam("applicationKey", ParamValue.StringParamValue(applicationKey)),
        EventParam("activeUserId", ParamValue.NullableLongParamValue(activeUserId)),
        EventParam("trackingAvailable", ParamValue.BooleanParamValue(trackingAvailable)),
        EventParam("configuration", ParamValue.StringParamValue(configuration.toJson())),
        EventParam("isReferralSent", ParamValue.BooleanParamValue(isReferralSent)),
        EventParam("isMigrated", ParamValue.BooleanParamValue(isMigrated))
    )

    override fun updateData(eventParams: List<EventParam>) {
        val records = SelectRecords(eventParams)
        applicationKey = records.get("applicationKey", applicationKey)
        // Passing the nullable current value as the fallback lets a stored null clear the active
        // user.
        activeUserId = records.get("activeUserId", activeUserId)
        trackingAvailable = records.get("trackingAvailable", trackingAvailable)
        // The configuration is re-parsed only when the column is present; otherwise the current
        // configuration is kept. Without the check, a row lacking the column would be parsed from
        // "{}" and would replace the configuration with whatever fromJson builds from an empty
        // object.
        records.findValue("configuration")?.let { configuration = ConfigEntry.fromJson(records.get("configuration", "{}")) }
        isReferralSent = records.get("isReferralSent", isReferralSent)
        isMigrated = records.get("isMigrated", isMigrated)
    }

    companion object {
        val columnsTypes = listOf(
            SelectParameter("_id", RealColumnType),
            SelectParameter("applicationKey", NumericColumnType),
            SelectParameter("activeUserId", BlobColumnType),
            SelectParameter("trackingAvailable", IntegerColumnType),
            SelectParameter("configuration", NumericColumnType),
            SelectParameter("isReferralSent", IntegerColumnType),
            SelectParameter("isMigrated", IntegerColumnType)
        )

        /**
         * updateData runs on a project built with default values, so absent columns end up with
         * those defaults.
         */
        fun load(records: SelectRecords) = Project(idKey = records.get("_id", -1L)).apply { updateData(records.data) }
    }
}
