/*
 * Holds one stored user-profile record: a row id, the user id, JSON text of the properties, the
 * list of changed keys and two flags. toList flattens these fields into named column values and
 * turns properties and changedKeys into JSON text. updateData rebuilds that list from the current
 * fields, overlays the incoming values by name, then writes each value back into its field.
 * modelColumnsTypes lists six columns, including _id, while toList supplies five and leaves the id
 * out.
 */
package people

import app.udid.JsonHelper
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import analytics.storage.query.IntegerColumnType
import analytics.storage.query.NumericColumnType
import analytics.storage.query.ParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import org.json.JSONArray

data class PeopleCard(
    override var idKey: Long = -1,
    internal var userId: Long = -1,
    internal var json: String = "",
    internal var properties: MutableMap<String, PeopleParameter> = mutableMapOf(),
    internal var changedKeys: MutableList<String> = mutableListOf(),
    internal var updated: Boolean = false,
    internal var cleared: Boolean = false
) : DbModel() {

    override val modelColumnsTypes: List<SelectParameter> get() = listOf(
        SelectParameter(IdKey, RealColumnType),
        SelectParameter(UserId, RealColumnType),
        SelectParameter(Json, NumericColumnType),
        SelectParameter(ChangedKeys, NumericColumnType),
        SelectParameter(Updated, IntegerColumnType),
        SelectParameter(Cleared, IntegerColumnType)
    )

    /**
     * changedKeys becomes JSON array text, e.g. ["name","age"] gives the string ["name","age"]
     * with quotes kept.
     */
    override fun toList(): List<EventParam> {
        val jsonChangedKeys = JSONArray().apply {
            changedKeys.forEach { put(it) }
        }.toString()

        // The Json column is built from properties, not from the json field.
        return listOf(
            EventParam(UserId, ParamValue.LongParamValue(userId)),
            EventParam(Json, ParamValue.StringParamValue(JsonHelper.toJson(properties))),
            EventParam(ChangedKeys, ParamValue.StringParamValue(jsonChangedKeys)),
            EventParam(Updated, ParamValue.BooleanParamValue(updated)),
            EventParam(Cleared, ParamValue.BooleanParamValue(cleared))
        )
    }

    override fun updateData(eventParams: List<EventParam>) {
        val paramList = toList()

        // Starting from the current values means columns absent from eventParams keep their
        // present values. An incoming param replaces an entry only when the names match, and
        // params with unknown names are dropped.
        eventParams.forEach { param ->
            paramList.firstOrNull { it.name == param.name && it.value != param.value }?.value = param.value
        }

        paramList.containsName(UserId)?.let {
            // Each cast expects the subtype toList used for that column; any other ParamValue type
            // throws ClassCastException.
            userId = (it.value as ParamValue.LongParamValue).value
        }

        paramList.containsName(Json)?.let {
            // Only the json text is set here; the properties map is not rebuilt from it.
            json = (it.value as ParamValue.StringParamValue).value
        }

        paramList.containsName(ChangedKeys)?.let {
            // The stored text must be a JSON array of strings; any other text makes JSONArray
            // throw.
            val keys = JSONArray((it.value as ParamValue.StringParamValue).value)
            changedKeys = MutableList(keys.length()) { index -> keys.getString(index) }
        }

        paramList.containsName(Updated)?.let {
            updated = (it.value as ParamValue.BooleanParamValue).value
        }

        paramList.containsName(Cleared)?.let {
            cleared = (it.value as ParamValue.BooleanParamValue).value
        }

    }

    companion object {
        private const val IdKey = "_id"
        private const val UserId = "userId"
        private const val Json = "json"
        private const val ChangedKeys = "changedKeys"
        private const val Updated = "updated"
        private const val Cleared = "cleared"
    }
}
