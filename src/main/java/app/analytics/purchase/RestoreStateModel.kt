/*
 * Holds a stored row saying whether the restore event was already sent for a project, and converts
 * between its fields and a list of EventParam name/value pairs. toList yields the two data values,
 * updateData merges incoming values through that list back into the fields, and modelColumnsTypes
 * also includes the _id column.
 */
package app.analytics.purchase

import analytics.storage.query.IntegerColumnType
import analytics.storage.query.ParamValue.BooleanParamValue
import analytics.storage.query.ParamValue.LongParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName

class RestoreStateModel(
	var rowId: Long,
	var projectId: Long,
	var alreadySendRestoreEvent: Boolean
) : DbModel() {

	override var idKey: Long
		get() = rowId
		set(value) {
			rowId = value
		}

	/**
	 * Only params named projectId or alreadySendRestoreEvent have an effect, and rowId is never
	 * changed here; their values must be LongParamValue and BooleanParamValue, or the casts below
	 * throw.
	 */
	override fun updateData(eventParams: List<EventParam>) {
		val currentData = this.toList()

		for (param in eventParams) {
			currentData.firstOrNull { it.name == param.name && it.value != param.value }?.apply { value = param.value }
		}

		val projectIdParam = currentData.containsName("projectId")
		if (projectIdParam != null) this.projectId = (projectIdParam.value as LongParamValue).value
		val alreadySendRestoreEventParam = currentData.containsName("alreadySendRestoreEvent")
		if (alreadySendRestoreEventParam != null) this.alreadySendRestoreEvent = (alreadySendRestoreEventParam.value as BooleanParamValue).value
	}

	override fun toList(): List<EventParam> {
		return listOf(
			EventParam("projectId", LongParamValue(projectId)),
			EventParam("alreadySendRestoreEvent", BooleanParamValue(alreadySendRestoreEvent))
		)
	}

	override val modelColumnsTypes: List<SelectParameter>
		get() = listOf(
			SelectParameter("_id", RealColumnType),
			SelectParameter("projectId", RealColumnType),
			SelectParameter("alreadySendRestoreEvent", IntegerColumnType)
		)

	companion object
}
