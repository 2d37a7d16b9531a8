/*
 * Maps the device UUID to and from a storage row. toList gives the values to write, updateData
 * reads them back, and load builds an instance from a selected row. load takes the key from "_id"
 * and the rest through updateData.
 */
package com.eltenix.analytics.internal.domain

import analytics.storage.query.NumericColumnType
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import analytics.storage.query.SelectRecords
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.get

/**
 * The device's own UUID: taken over from the older SDK, or made on a first start.
 */
class ElteNixUuid(
    override var idKey: Long = -1,
    var uuid: String = ""
) : DbModel() {

    override val modelColumnsTypes get() = columnsTypes

    /**
     * Only the uuid is written, because the key travels separately as "_id".
     */
    override fun toList() = listOf(EventParam("uuid", ParamValue.StringParamValue(uuid)))

    override fun updateData(eventParams: List<EventParam>) {
        // The current uuid is passed as the fallback, so a row without the column leaves it
        // unchanged.
        uuid = SelectRecords(eventParams).get("uuid", uuid)
    }

    companion object {
        val columnsTypes = listOf(
            SelectParameter("_id", RealColumnType),
            SelectParameter("uuid", NumericColumnType)
        )

        fun load(records: SelectRecords) = ElteNixUuid(idKey = records.get("_id", -1L)).apply { updateData(records.data) }
    }
}
