/*
 * Marks column values as null-typed through a singleton ColumnType subtype.
 */
package analytics.storage.query

object NullColumnType : ColumnType()
