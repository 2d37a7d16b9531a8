package com.eltenix.analytics.internal.storage

import analytics.storage.query.ParamOperator
import analytics.storage.query.SelectParameter
import com.eltenix.analytics.internal.domain.DbModel

/**
 * The rows of one table as models.
 */
interface IRepository<T : DbModel> {
    fun getAll(columns: List<SelectParameter>): List<T>

    /** Stores the model and gives it the new row's id. */
    fun insert(model: T)

    /** Writes the model's values into the rows that match every one of params. */
    fun update(params: List<EventParam>, model: T)

    /** Deletes the rows that match any one of params. */
    fun delete(models: List<DbModel>, params: List<EventParam>, operator: ParamOperator)

    fun deleteAll()
}
