/*
 * Maps one currency accrual record to and from the name/value parameters used by storage. toList
 * turns the fields into EventParams, and modelColumnsTypes lists the columns to select: "_id"
 * first, then one column for each toList name. updateData gets new values by applying incoming
 * params to a fresh toList snapshot, then copying the changed entries back into the mutable
 * fields. rowId travels only through idKey, and type is read-only after construction.
 */
package app.analytics.accrual

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import analytics.storage.query.ParamValue
import analytics.storage.query.NumericColumnType
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter

/**
 * A stored accrual row; rowId is reached through idKey and is not among the values
 * from toList.
 */
data class CurrencyAccrual(
    var rowId: Long,
    var userId: Long,
    val type: DTDAccrualType,
    var name: String,
    var amount: Long,
    var source: String,
    var timestamp: Long
) :
    DbModel() {
    /**
     * idKey is the DbModel identity, backed directly by rowId, so setting it rewrites rowId.
     */
    override var idKey: Long get() = rowId

        set(rowId) {
        this.rowId = rowId
    }

    /**
     * Keys come from property references, so renaming a property renames its stored key; type is
     * stored as its numeric value.
     */
    override fun toList(): List<EventParam> {
        return listOf(
            EventParam(CurrencyAccrual::userId.name, ParamValue.LongParamValue(userId)),
            EventParam(CurrencyAccrual::type.name, ParamValue.LongParamValue(type.value)),
            EventParam(CurrencyAccrual::name.name, ParamValue.StringParamValue(name)),
            EventParam(CurrencyAccrual::amount.name, ParamValue.LongParamValue(amount)),
            EventParam(CurrencyAccrual::source.name, ParamValue.StringParamValue(source)),
            EventParam(CurrencyAccrual::timestamp.name, ParamValue.LongParamValue(timestamp))
        )
    }

    override val modelColumnsTypes: List<SelectParameter> get() {
        return listOf(
            SelectParameter("_id", RealColumnType),
            SelectParameter(CurrencyAccrual::userId.name, RealColumnType),
            SelectParameter(CurrencyAccrual::type.name, RealColumnType),
            SelectParameter(CurrencyAccrual::name.name, NumericColumnType),
            SelectParameter(CurrencyAccrual::amount.name, RealColumnType),
            SelectParameter(CurrencyAccrual::source.name, NumericColumnType),
            SelectParameter(CurrencyAccrual::timestamp.name, RealColumnType),
        )
    }

    /**
     * Params with unknown names are ignored, and type is never rewritten. For example, ("amount",
     * LongParamValue(50)) with amount 10 changes the snapshot entry and then sets amount to 50. A
     * value of the wrong kind for a name makes the cast below throw ClassCastException.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val currentValues = toList()
        eventParams.forEach { param ->
            currentValues.firstOrNull { it.name == param.name && it.value != param.value }
                ?.let { it.value = param.value }
        }
        // Each lookup returns the snapshot entry for that name or null, and its value is cast to
        // the kind toList produced for it.
        currentValues.containsName(CurrencyAccrual::userId.name)?.let {
            userId = (it.value as ParamValue.LongParamValue).value
        }

        currentValues.containsName(CurrencyAccrual::name.name)?.let {
            name = (it.value as ParamValue.StringParamValue).value
        }

        currentValues.containsName(CurrencyAccrual::amount.name)?.let {
            amount = (it.value as ParamValue.LongParamValue).value
        }

        currentValues.containsName(CurrencyAccrual::source.name)?.let {
            source = (it.value as ParamValue.StringParamValue).value
        }

        currentValues.containsName(CurrencyAccrual::timestamp.name)?.let {
            timestamp = (it.value as ParamValue.LongParamValue).value
        }
    }

    /**
     * rowId and timestamp are not printed.
     */
    override fun toString(): String {
        return "\t\t \n\tuserId:$userId\n\ttype:$type\n\tname:$name\n\tamount:$amount\n\tsource:$source"
    }

    companion object
}
