/*
 * Maps a per-level resource amount to storage parameters, in the same way as the other DbModel
 * records. toList stores type as its ResourceType code. updateData applies incoming params to a
 * toList snapshot but copies back only name and amount. Matching values for userId or type are
 * ignored, and rowId changes only through idKey.
 */
package app.analytics.accrual

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import analytics.storage.query.ParamValue
import analytics.storage.query.NumericColumnType
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter

data class LevelResource(var rowId: Long, var userId: Long, val type: ResourceType, var name: String, var amount: Long)
    : DbModel() {

    /**
     * Setting the identity rewrites rowId, and reading it returns rowId.
     */
    override var idKey: Long
        set(rowId) {
        this.rowId = rowId
    }

        get() = this.rowId

    /**
     * The key names follow the property names, and the order matches the columns after "_id" in
     * modelColumnsTypes.
     */
    override fun toList(): List<EventParam> {
        return listOf(
            EventParam(LevelResource::userId.name, ParamValue.LongParamValue(userId)),
            EventParam(LevelResource::type.name, ParamValue.LongParamValue(type.code)),
            EventParam(LevelResource::name.name, ParamValue.StringParamValue(name)),
            EventParam(LevelResource::amount.name, ParamValue.LongParamValue(amount))
        )
    }

    override val modelColumnsTypes: List<SelectParameter> get() {
        return listOf(
            SelectParameter("_id", RealColumnType),
            SelectParameter(LevelResource::userId.name, RealColumnType),
            SelectParameter(LevelResource::type.name, RealColumnType),
            SelectParameter(LevelResource::name.name, NumericColumnType),
            SelectParameter(LevelResource::amount.name, RealColumnType)
        )
    }

    /**
     * An entry is overwritten only when its name matches and its value differs, and unmatched
     * names are skipped. A LongParamValue given for name fails the cast below.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val currentValues = toList()
        eventParams.forEach { param ->
            currentValues.firstOrNull { it.name == param.name && it.value != param.value }
                ?.let { it.value = param.value }
        }

        currentValues.containsName(LevelResource::name.name)?.let {
            name = (it.value as ParamValue.StringParamValue).value
        }

        currentValues.containsName(LevelResource::amount.name)?.let {
            amount = (it.value as ParamValue.LongParamValue).value
        }
    }

    /**
     * rowId is not printed.
     */
    override fun toString(): String {
        return "\t\t \n\tuserId:$userId\n\ttype:$type\n\tname:$name\n\tamount:$amount"
    }

    companion object
}
