package com.eltenix.analytics.internal.domain

import analytics.storage.query.SelectParameter
import com.eltenix.analytics.internal.storage.EventParam

/**
 * A table row: idKey is its "_id", toList its other columns.
 */
abstract class DbModel {
    abstract var idKey: Long
    abstract val modelColumnsTypes: List<SelectParameter>
    abstract fun toList(): List<EventParam>
    abstract fun updateData(eventParams: List<EventParam>)
}
