/*
 * Holds one record's named params; findValue returns the first match's value, else null.
 */
package analytics.storage.query

import com.eltenix.analytics.internal.storage.EventParam

data class SelectRecords(val data: List<EventParam>) {
    fun findValue(name: String): ParamValue? {
        return data.find { it.name == name }?.value
    }
}
