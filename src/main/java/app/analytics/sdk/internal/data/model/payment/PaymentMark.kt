/*
 * Maps one payment mark row to fields and back: toList writes projectId and orderId, columnsTypes
 * tells the reader how to take them and _id from a cursor, and load rebuilds a mark from selected
 * records.
 */
package app.analytics.sdk.internal.data.model.payment

import analytics.storage.query.NumericColumnType
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import analytics.storage.query.SelectRecords
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.get

/**
 * A payment order id already sent for the project, so it is not sent again.
 */
class PaymentMark(
    var rowId: Long,
    var projectId: Long,
    var orderId: String
) : DbModel() {

    /**
     * idKey and rowId are one value, so setting idKey updates rowId.
     */
    override var idKey: Long
        get() = rowId
        set(value) {
            rowId = value
        }

    override val modelColumnsTypes get() = columnsTypes

    /**
     * _id is left out here; it travels through idKey.
     */
    override fun toList() = listOf(
        EventParam("projectId", ParamValue.LongParamValue(projectId)),
        EventParam("orderId", ParamValue.StringParamValue(orderId))
    )

    override fun updateData(eventParams: List<EventParam>) {
        val records = SelectRecords(eventParams)
        projectId = records.get("projectId", projectId)
        orderId = records.get("orderId", orderId)
    }

    companion object {
        /**
         * RealColumnType reads a long, and NumericColumnType reads a string with "" for NULL,
         * matching the LongParamValue and StringParamValue that toList writes.
         */
        val columnsTypes = listOf(
            SelectParameter("_id", RealColumnType),
            SelectParameter("projectId", RealColumnType),
            SelectParameter("orderId", NumericColumnType)
        )

        /**
         * -1 and "" are placeholders; updateData then reads each column by name, passing the
         * current field value to get.
         */
        fun load(records: SelectRecords) = PaymentMark(records.get("_id", -1L), -1, "").apply { updateData(records.data) }
    }
}
