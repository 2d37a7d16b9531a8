/*
 * Marks column values as integer-typed through a singleton ColumnType subtype.
 */
package analytics.storage.query

object IntegerColumnType : ColumnType()
