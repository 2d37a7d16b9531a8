/*
 * Marks column values as numeric-typed through a singleton ColumnType subtype.
 */
package analytics.storage.query

object NumericColumnType : ColumnType()
