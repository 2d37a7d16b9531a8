/*
 * Marks column values as blob-typed through a singleton ColumnType subtype.
 */
package analytics.storage.query

object BlobColumnType : ColumnType()
