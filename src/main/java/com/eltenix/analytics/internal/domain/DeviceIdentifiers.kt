/*
 * Maps one row of the deviceIdentifiers table to fields and back. toList gives the six non-id
 * columns as ParamValues, columnsTypes tells the reader how to take each column from a cursor, and
 * load builds an instance by taking _id and then letting updateData fill the rest. The kinds line
 * up pairwise, e.g. the NullableLongParamValue written for eltenixId is read back through
 * BlobColumnType, which gives null for a NULL cell.
 */
package com.eltenix.analytics.internal.domain

import analytics.storage.query.BlobColumnType
import analytics.storage.query.NullColumnType
import analytics.storage.query.NumericColumnType
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import analytics.storage.query.SelectRecords
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.get

/**
 * The project's row of deviceIdentifiers: the device identifier and the ids the backend assigned.
 */
class DeviceIdentifiers(
    override var idKey: Long = -1,
    var projectId: Long = -1,
    var deviceIdentifier: String = "",
    var previousDeviceIdentifier: String? = null,
    var eltenixId: Long? = null,
    var crossPlatformEltenixId: Long? = null,
    var eltenixIdTimestamp: Long? = null
) : DbModel() {

    /**
     * Returns the companion's list, so every instance shares it.
     */
    override val modelColumnsTypes get() = columnsTypes

    /**
     * previousDeviceIdentifier and the three backend ids are written as nullable values, so an id
     * not yet assigned is stored as null.
     */
    override fun toList() = listOf(
        EventParam("projectId", ParamValue.LongParamValue(projectId)),
        EventParam("deviceIdentifier", ParamValue.StringParamValue(deviceIdentifier)),
        EventParam("previousDeviceIdentifier", ParamValue.NullableStringParamValue(previousDeviceIdentifier)),
        EventParam("eltenixId", ParamValue.NullableLongParamValue(eltenixId)),
        EventParam("crossPlatformEltenixId", ParamValue.NullableLongParamValue(crossPlatformEltenixId)),
        EventParam("eltenixIdTimestamp", ParamValue.NullableLongParamValue(eltenixIdTimestamp))
    )

    /**
     * Each field is read from the records by column name, with its current value passed to get;
     * idKey is not touched here.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val records = SelectRecords(eventParams)
        projectId = records.get("projectId", projectId)
        deviceIdentifier = records.get("deviceIdentifier", deviceIdentifier)
        previousDeviceIdentifier = records.get("previousDeviceIdentifier", previousDeviceIdentifier)
        eltenixId = records.get("eltenixId", eltenixId)
        crossPlatformEltenixId = records.get("crossPlatformEltenixId", crossPlatformEltenixId)
        eltenixIdTimestamp = records.get("eltenixIdTimestamp", eltenixIdTimestamp)
    }

    companion object {
        /**
         * RealColumnType reads a long and NumericColumnType a string with "" for NULL;
         * NullColumnType keeps NULL as a null string and BlobColumnType as a null long.
         */
        val columnsTypes = listOf(
            SelectParameter("_id", RealColumnType),
            SelectParameter("projectId", RealColumnType),
            SelectParameter("deviceIdentifier", NumericColumnType),
            SelectParameter("previousDeviceIdentifier", NullColumnType),
            SelectParameter("eltenixId", BlobColumnType),
            SelectParameter("crossPlatformEltenixId", BlobColumnType),
            SelectParameter("eltenixIdTimestamp", BlobColumnType)
        )

        /**
         * Only idKey comes from the constructor; every other field starts at its default until
         * updateData reads it.
         */
        fun load(records: SelectRecords) = DeviceIdentifiers(idKey = records.get("_id", -1L)).apply { updateData(records.data) }
    }
}
