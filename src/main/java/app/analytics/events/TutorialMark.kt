/*
 * Stores one tutorial step reached by a user as a database model. toList turns userId and step
 * into named params, and modelColumnsTypes lists the columns that are read back. updateData copies
 * matching incoming params into the fields. idKey reads and writes rowId, so the two always hold
 * the same value.
 */
package app.analytics.events

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import analytics.storage.query.TextColumnType

class TutorialMark(
        var rowId: Long,
        var userId: Long,
        var step: Int
) : DbModel() {

    override var idKey: Long
        get() = rowId
        set(id) {
        rowId = id
    }

    /**
     * rowId is not written as a parameter; it is carried separately through idKey.
     */
    override fun toList(): List<EventParam> {
        return listOf(
                EventParam("userId", ParamValue.LongParamValue(userId)),
                EventParam("step", ParamValue.IntParamValue(step))
        )
    }

    override val modelColumnsTypes: List<SelectParameter> get() {
        return listOf(
                SelectParameter("_id", RealColumnType),
                SelectParameter("userId", RealColumnType),
                SelectParameter("step", TextColumnType)
        )
    }

    /**
     * Only params named userId or step can change anything; others find no match. When a name
     * repeats, the later param wins: step 3 followed by step 5 leaves step at 5.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val currentParams = toList()
        for (param in eventParams) {
            val matchingParam = currentParams.firstOrNull { it.name == param.name && it.value != param.value }
            if (matchingParam != null) {
                matchingParam.value = param.value
            }
        }

        val userId = currentParams.containsName("userId")
        if (userId != null) {
            // The cast needs the incoming userId to be a LongParamValue, and step below to be an
            // IntParamValue, or it throws.
            this.userId = (userId.value as ParamValue.LongParamValue).value
        }
        val step = currentParams.containsName("step")
        if (step != null) {
            this.step = (step.value as ParamValue.IntParamValue).value
        }
    }

    companion object
}
