/*
 * One SQLite table from EltenixDatabaseHelper is exposed as IRepository. getAll reads the
 * requested columns of every row and hands each row to load. insert and update turn a model's
 * toList into ContentValues. delete builds its selections through SelectionUtils. The extensions
 * unwrap ParamValue into plain values for SelectRecords.get and delete a list of users' rows.
 */
package com.eltenix.analytics.internal.storage

import analytics.storage.query.EltenixDatabaseHelper
import analytics.storage.query.ParamOperator
import analytics.storage.query.ParamValue
import analytics.storage.query.SelectParameter
import analytics.storage.query.SelectRecords
import analytics.storage.query.SelectionUtils
import android.content.ContentValues
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger

/**
 * One table of the SDK's database; load turns a row, read with the requested column types, into
 * a model. Values always travel as selection arguments.
 */
class Repository<T : DbModel>(
    private val helper: EltenixDatabaseHelper,
    private val table: String,
    private val load: (SelectRecords) -> T
) : IRepository<T> {

    override fun getAll(columns: List<SelectParameter>): List<T> {
        // The order of these names fixes the cursor index at which each column is read below.
        val names = columns.map { it.columnName }.toTypedArray()
        // No selection is passed, so every row is read, in ascending _id; use closes the cursor
        // even when load throws.
        return helper.readableDatabase.query(table, names, null, null, null, null, "_id").use { cursor ->
            val models = mutableListOf<T>()
            while (cursor.moveToNext()) {
                // Each column's type reads the value at its own index, so the records keep the
                // order of columns.
                models.add(load(SelectRecords(columns.mapIndexed { index, column ->
                    EventParam(column.columnName, column.columnType.read(cursor, index))
                })))
            }
            models
        }
    }

    override fun insert(model: T) {
        // insertOrThrow raises SQLException on failure instead of returning -1, so idKey only ever
        // gets a real row id.
        model.idKey = helper.writableDatabase.insertOrThrow(table, null, contentValues(model.toList()))
    }

    override fun update(params: List<EventParam>, model: T) {
        // Every column from the model's toList is written, not only the ones that changed.
        val (selection, args) = selection(params, ParamOperator.JEST_ONE)
        helper.writableDatabase.update(table, contentValues(model.toList()), selection, args)
    }

    override fun delete(models: List<DbModel>, params: List<EventParam>, operator: ParamOperator) {
        // models serves only this count; the rows removed are chosen by params alone.
        Logger.debug("[Database Module] Removing ${models.size} records from $table", null)
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            // Each param runs as its own DELETE, so the rows matching any one param are removed,
            // whatever operator joins the conditions inside one selection.
            params.forEach {
                val (selection, args) = selection(listOf(it), operator)
                db.delete(table, selection, args)
            }
            // Without this call endTransaction rolls back, so an exception from any delete undoes
            // the earlier ones too.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun deleteAll() {
        // A null where-clause deletes every row of the table.
        helper.writableDatabase.delete(table, null, null)
    }

    private fun selection(params: List<EventParam>, operator: ParamOperator): Pair<String, Array<String?>> {
        val builder = StringBuilder()
        val args = mutableListOf<String?>()
        // SelectionUtils appends each param's clause and its argument together, so the ? marks and
        // args stay aligned.
        params.forEach { SelectionUtils.appendSelection(it, builder, args, operator) }
        return builder.toString() to args.toTypedArray()
    }

    /**
     * Each ContentValues.put overload keeps the value's SQLite type, and a nullable kind holding
     * null stores NULL.
     */
    private fun contentValues(params: List<EventParam>) = ContentValues().apply {
        params.forEach { param ->
            when (val value = param.value) {
                is ParamValue.IntParamValue -> put(param.name, value.value)
                is ParamValue.NullableIntParamValue -> put(param.name, value.value)
                is ParamValue.LongParamValue -> put(param.name, value.value)
                is ParamValue.NullableLongParamValue -> put(param.name, value.value)
                is ParamValue.DoubleParamValue -> put(param.name, value.value)
                is ParamValue.NullableDoubleParamValue -> put(param.name, value.value)
                is ParamValue.BooleanParamValue -> put(param.name, value.value)
                is ParamValue.StringParamValue -> put(param.name, value.value)
                is ParamValue.NullableStringParamValue -> put(param.name, value.value)
            }
        }
    }
}

/**
 * The plain value a ParamValue holds.
 */
val ParamValue.raw: Any?
    get() = when (this) {
        is ParamValue.IntParamValue -> value
        is ParamValue.NullableIntParamValue -> value
        is ParamValue.LongParamValue -> value
        is ParamValue.NullableLongParamValue -> value
        is ParamValue.DoubleParamValue -> value
        is ParamValue.NullableDoubleParamValue -> value
        is ParamValue.BooleanParamValue -> value
        is ParamValue.StringParamValue -> value
        is ParamValue.NullableStringParamValue -> value
    }

/**
 * The value of a read column, or fallback when the column was not read or is null.
 */
@Suppress("UNCHECKED_CAST")
fun <V> SelectRecords.get(name: String, fallback: V): V = (findValue(name)?.raw ?: fallback) as V

/**
 * Deletes the rows that belong to any of the users.
 */
fun IRepository<*>.deleteByUsers(users: List<User>) {
    // Rows are matched on their userId column against each user's idKey.
    val params = users.map { EventParam("userId", ParamValue.LongParamValue(it.idKey)) }
    // An empty user list skips delete, so no transaction is opened and nothing is removed.
    if (params.isNotEmpty()) {
        delete(users, params, ParamOperator.JEST_ONE)
    }
}
