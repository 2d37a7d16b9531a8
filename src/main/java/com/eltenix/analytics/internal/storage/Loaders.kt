/*
 * Each model is built from a SelectRecords row through get, which gives the stated fallback when a
 * column was not read or holds null. Each model's column list comes from an instance built with
 * fallback values, through modelColumnsTypes. Repository calls these loaders for every row, using
 * the same column lists.
 */
package com.eltenix.analytics.internal.storage

import analytics.packages.PackagesModel
import analytics.storage.query.SelectRecords
import app.analytics.accrual.CurrencyAccrual
import app.analytics.accrual.LevelResource
import app.analytics.accrual.ResourceType
import app.analytics.events.TutorialMark
import app.analytics.purchase.RestoreStateModel
import app.udid.JsonHelper
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.getAccrualType
import org.json.JSONArray
import people.PeopleCard

// Loaders of the models from their rows, and the columns each one reads.

fun TutorialMark.Companion.load(records: SelectRecords) =
    TutorialMark(records.get("_id", -1L), records.get("userId", -1L), records.get("step", 0))

/**
 * Only the column types of this instance are used; its values are not stored.
 */
val TutorialMark.Companion.columnsTypes get() = TutorialMark(-1, -1, 0).modelColumnsTypes

fun CurrencyAccrual.Companion.load(records: SelectRecords) = CurrencyAccrual(
    records.get("_id", -1L),
    records.get("userId", -1L),
    getAccrualType(records.get("type", 0L)),
    records.get("name", ""),
    records.get("amount", 0L),
    records.get("source", ""),
    records.get("timestamp", 0L)
)

/**
 * The type is a Long code in its column and is turned back into an accrual type by getAccrualType
 * on loading.
 */
val CurrencyAccrual.Companion.columnsTypes
    get() = CurrencyAccrual(-1, -1, DTDAccrualType.Earned, "", 0, "", 0).modelColumnsTypes

/**
 * first throws NoSuchElementException when the stored type code matches no ResourceType.
 */
fun LevelResource.Companion.load(records: SelectRecords) = LevelResource(
    records.get("_id", -1L),
    records.get("userId", -1L),
    ResourceType.values().first { it.code == records.get("type", 0L) },
    records.get("name", ""),
    records.get("amount", 0L)
)

val LevelResource.Companion.columnsTypes get() = LevelResource(-1, -1, ResourceType.Earned, "", 0).modelColumnsTypes

/**
 * packages is always empty after loading; only the raw packagesJson text, which may be null, is
 * read.
 */
internal fun PackagesModel.Companion.load(records: SelectRecords) = PackagesModel(
    id = records.get("_id", -1L),
    userId = records.get("userId", -1L),
    packagesJson = records.get<String?>("packagesJson", null),
    packages = emptyList(),
    uuid = records.get("uuid", "")
)

/**
 * The card's properties and changed keys are parsed back from their JSON.
 */
fun PeopleCard.Companion.load(records: SelectRecords): PeopleCard {
    val json = records.get("json", "[]")
    // ifEmpty covers both a column that was not read and an empty stored string, because get falls
    // back to an empty string; either gives an empty key list.
    val changedKeys = JSONArray(records.get("changedKeys", "").ifEmpty { "[]" })
    return PeopleCard(
        records.get("_id", -1L),
        records.get("userId", -1L),
        json,
        JsonHelper.parseToMap(json),
        MutableList(changedKeys.length()) { changedKeys.getString(it) },
        records.get("updated", false),
        records.get("cleared", false)
    )
}

/**
 * Built from the no-argument PeopleCard, unlike the loaders above, which pass their fallbacks
 * explicitly.
 */
val PeopleCard.Companion.columnsTypes get() = PeopleCard().modelColumnsTypes

/**
 * alreadySendRestoreEvent is false when the column was not read.
 */
fun RestoreStateModel.Companion.load(records: SelectRecords) =
    RestoreStateModel(records.get("_id", -1L), records.get("projectId", -1L), records.get("alreadySendRestoreEvent", false))
