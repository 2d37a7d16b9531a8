/*
 * Maps a stored event to and from a storage row. toList writes the user key, the event code and
 * the JSON body, but not the row key. updateData reads the same three columns back into the
 * fields. load sets idKey from "_id" first and then fills the rest, so an instance loaded from a
 * row carries the key that later updates are matched by.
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
 * A stored event of one user, kept as its code and JSON until it goes into a report.
 */
class EventObject(
    override var idKey: Long = -1,
    var userId: Long = -1,
    var code: String = "",
    var eventJson: String = ""
) : DbModel() {

    override val modelColumnsTypes get() = columnsTypes

    override fun toList() = listOf(
        EventParam("userId", ParamValue.LongParamValue(userId)),
        EventParam("code", ParamValue.StringParamValue(code)),
        EventParam("eventJson", ParamValue.StringParamValue(eventJson))
    )

    /**
     * Each field is read with its current value as the fallback, so columns missing from the
     * records keep what the object already holds.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val records = SelectRecords(eventParams)
        userId = records.get("userId", userId)
        code = records.get("code", code)
        eventJson = records.get("eventJson", eventJson)
    }

    companion object {
        val columnsTypes = listOf(
            SelectParameter("_id", RealColumnType),
            SelectParameter("userId", RealColumnType),
            SelectParameter("code", NumericColumnType),
            SelectParameter("eventJson", NumericColumnType)
        )

        /**
         * A row without "_id" yields idKey -1, the same value as an unsaved event.
         */
        fun load(records: SelectRecords) = EventObject(idKey = records.get("_id", -1L)).apply { updateData(records.data) }
    }
}
