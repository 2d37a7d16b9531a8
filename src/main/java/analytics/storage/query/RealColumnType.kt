/*
 * Marks column values as real-typed through a singleton ColumnType subtype.
 */
package analytics.storage.query

object RealColumnType : ColumnType()
