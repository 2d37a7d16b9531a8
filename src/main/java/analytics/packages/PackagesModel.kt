/*
 * Pairs a list of AppInfo records with a database row made of userId, packagesJson and uuid. The
 * json property serializes only the packages list, while toList and updateData move the row values
 * in and out as named EventParam entries. The checksum and identifiers fields are not touched by
 * any code here.
 */
package analytics.packages

import analytics.storage.query.NullColumnType
import analytics.storage.query.NumericColumnType
import analytics.storage.query.ParamValue.LongParamValue
import analytics.storage.query.ParamValue.NullableStringParamValue
import analytics.storage.query.ParamValue.StringParamValue
import analytics.storage.query.RealColumnType
import analytics.storage.query.SelectParameter
import app.analytics.event.Event
import app.udid.toJson
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * id and userId default to -1 and the uuid to a fresh random UUID, so each new instance is
 * distinct until values are loaded.
 */
internal class PackagesModel(
    var id: Long = -1,
    var userId: Long = -1,
    var packagesJson: String? = null,
    val packages: List<AppInfo>,
    var uuid: String = UUID.randomUUID().toString()
) : DbModel(), Event {

    var checksum: String? = null
    var identifiers: Identifiers? = null

    /**
     * Reads and writes go straight through to id.
     */
    public override var idKey: Long get() = id

        set(id) {
        this.id = id
    }

    override val code: String = ""

    /**
     * Each AppInfo is turned into JSON with toJson and gathered under the single key "packages";
     * no row fields are written.
     */
    override val json: String get() = JSONObject().also { root ->
        JSONArray().also { packagesArray ->
            packages.forEach { pack ->
                packagesArray.put(pack.toJson())
            }
        }.let { packagesArray -> root.accumulate("packages", packagesArray) }
    }.toString()

    /**
     * _id is not listed; it is reached through idKey instead.
     */
    override fun toList() = listOf(
        EventParam("userId", LongParamValue(userId)),
        EventParam("packagesJson", NullableStringParamValue(packagesJson)),
        EventParam("uuid", StringParamValue(uuid))
    )

    override val modelColumnsTypes get() = listOf(
        SelectParameter("_id", RealColumnType),
        SelectParameter("userId", RealColumnType),
        SelectParameter("packagesJson", NullColumnType),
        SelectParameter("uuid", NumericColumnType)
    )

    /**
     * toList builds a fresh list, so any new values land in that copy first and only reach the
     * fields through the read-back below.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val currentValues = toList().apply {
            eventParams.forEach {
                // Only the first entry with a matching name is updated, and names that match
                // nothing are ignored; for example, incoming userId 42 over the default -1 sets
                // the entry to 42.
                firstOrNull { e -> e.name == it.name && e.value != it.value }?.value = it.value
            }
        }
        // Each value is cast to the ParamValue type toList uses for that name, so an incoming
        // value of a different subtype makes the cast throw.
        currentValues.containsName("userId")?.also { userId = (it.value as LongParamValue).value }
        currentValues.containsName("packagesJson")?.also { packagesJson = (it.value as NullableStringParamValue).value }
        currentValues.containsName("uuid")?.also { uuid = (it.value as StringParamValue).value }
    }

    companion object
}
