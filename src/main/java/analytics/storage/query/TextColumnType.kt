/*
 * Marks column values as text-typed through a singleton ColumnType subtype.
 */
package analytics.storage.query

object TextColumnType : ColumnType()
