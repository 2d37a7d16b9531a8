/*
 * Pairs a column name with the ColumnType expected when reading it.
 */
package analytics.storage.query

data class SelectParameter(val columnName : String, val columnType : ColumnType)
