/*
 * Maps a user row to and from storage. toList writes nine columns and updateData reads the same
 * nine back, each using the current value as its fallback. isFirstStart is in neither, so every
 * loaded or newly built User starts with it true, and setting it is lost on the next load. The
 * session fields sessionId, lastForegroundTime and lastBackgroundTime are nullable, and null means
 * none has been recorded yet. The property resourceAggregationEnable is kept under the column name
 * "isResourceAggregationEnable".
 */
package com.eltenix.analytics.internal.domain

import analytics.storage.query.BlobColumnType
import analytics.storage.query.IntegerColumnType
import analytics.storage.query.NullColumnType
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import analytics.storage.query.SelectRecords
import analytics.storage.query.TextColumnType
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.get

/**
 * A row of users. The default user's userId is the device identifier; isFirstStart is not stored.
 */
class User(
    override var idKey: Long = -1,
    var projectId: Long = -1,
    var level: Int = 1,
    var sessionId: Long? = null,
    var userId: String? = null,
    var previousUserId: String? = null,
    var lastForegroundTime: Long? = null,
    var lastBackgroundTime: Long? = null,
    var isDefaultUser: Boolean = false,
    var resourceAggregationEnable: Boolean = true,
    var isFirstStart: Boolean = true
) : DbModel() {

    override val modelColumnsTypes get() = columnsTypes

    /**
     * The column name for resourceAggregationEnable differs from the property, so a rename must
     * change this list, updateData and columnsTypes together.
     */
    override fun toList() = listOf(
        EventParam("projectId", ParamValue.LongParamValue(projectId)),
        EventParam("level", ParamValue.IntParamValue(level)),
        EventParam("sessionId", ParamValue.NullableLongParamValue(sessionId)),
        EventParam("userId", ParamValue.NullableStringParamValue(userId)),
        EventParam("previousUserId", ParamValue.NullableStringParamValue(previousUserId)),
        EventParam("lastForegroundTime", ParamValue.NullableLongParamValue(lastForegroundTime)),
        EventParam("lastBackgroundTime", ParamValue.NullableLongParamValue(lastBackgroundTime)),
        EventParam("isDefaultUser", ParamValue.BooleanParamValue(isDefaultUser)),
        EventParam("isResourceAggregationEnable", ParamValue.BooleanParamValue(resourceAggregationEnable))
    )

    /**
     * Nullable fields pass their nullable current value as the fallback, so a stored null clears
     * them rather than keeping the old value.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val records = SelectRecords(eventParams)
        projectId = records.get("projectId", projectId)
        level = records.get("level", level)
        sessionId = records.get("sessionId", sessionId)
        userId = records.get("userId", userId)
        previousUserId = records.get("previousUserId", previousUserId)
        lastForegroundTime = records.get("lastForegroundTime", lastForegroundTime)
        lastBackgroundTime = records.get("lastBackgroundTime", lastBackgroundTime)
        isDefaultUser = records.get("isDefaultUser", isDefaultUser)
        // This key must match the one written in toList, or the flag would always fall back to its
        // current value.
        resourceAggregationEnable = records.get("isResourceAggregationEnable", resourceAggregationEnable)
    }

    companion object {
        val columnsTypes = listOf(
            SelectParameter("_id", RealColumnType),
            SelectParameter("projectId", RealColumnType),
            SelectParameter("level", TextColumnType),
            SelectParameter("sessionId", BlobColumnType),
            SelectParameter("userId", NullColumnType),
            SelectParameter("previousUserId", NullColumnType),
            SelectParameter("lastForegroundTime", BlobColumnType),
            SelectParameter("lastBackgroundTime", BlobColumnType),
            SelectParameter("isDefaultUser", IntegerColumnType),
            SelectParameter("isResourceAggregationEnable", IntegerColumnType)
        )

        /**
         * load builds a User with defaults, so a row missing a column keeps the default: for
         * example, level 1 and isDefaultUser false.
         */
        fun load(records: SelectRecords) = User(idKey = records.get("_id", -1L)).apply { updateData(records.data) }
    }
}
