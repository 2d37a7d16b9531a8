/*
 * Singleton implementing Android's BaseColumns, handed to the database helper as sqlContract.
 */
package analytics.storage.query

import android.provider.BaseColumns

object DatabaseColumns : BaseColumns
