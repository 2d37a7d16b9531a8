package app.userdata

import android.content.Context
import java.lang.reflect.Modifier
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the serialized objects of the first SDK version by reflection and gathers their values
 * under the keys Migration.migrateData reads: level, userId, trackingAvailable,
 * tutorCompletedSteps, userCard and transactionIds.
 */
class DataCollector(val key: String, val context: Context) {

    private var activeUser: String? = null
    private var trackingAvailable: Boolean? = null
    private var level: Int? = null
    private var tutorCompletedSteps: Collection<*>? = null
    private var userCard: Map<*, *>? = null
    private var transactionIds: Collection<*>? = null

    val stamp = Stamp()

    /**
     * Takes the values of a legacy per-user DataStorage object. Each field is matched by name
     * first (level, tutor, card, transaction) and by type when no name matches.
     */
    fun collectData(dataStorage: Any) {
        val fields = fieldValues(dataStorage).map { (name, value) -> name.lowercase() to value }
        val isIntCollection = { value: Any -> value is Collection<*> && value.all { it is Int } }
        val isStringCollection = { value: Any -> value is Collection<*> && value.all { it is String } }

        (pick(fields, "level") { it is Int } as Int?)?.let { level = it }
        (pick(fields, "tutor", isIntCollection) as Collection<*>?)?.let { tutorCompletedSteps = it }
        (pick(fields, "card") { it is Map<*, *> } as Map<*, *>?)?.let { userCard = it }
        (pick(fields, "transaction", isStringCollection) as Collection<*>?)?.let { transactionIds = it }
    }

    /**
     * The first value whose field name contains namePart and that fits, else the first value that
     * fits. An empty collection is taken only by name.
     */
    private fun pick(fields: List<Pair<String, Any>>, namePart: String, fits: (Any) -> Boolean): Any? =
        fields.firstOrNull { (name, value) -> namePart in name && fits(value) }?.second
            ?: fields.firstOrNull { (_, value) ->
                fits(value) && !(value is Collection<*> && value.isEmpty())
            }?.second

    /**
     * Non-null values of the object's own instance fields, with their names.
     */
    private fun fieldValues(obj: Any): List<Pair<String, Any>> =
        obj.javaClass.declaredFields
            .filterNot { Modifier.isStatic(it.modifiers) || it.isSynthetic }
            .mapNotNull { field ->
                field.isAccessible = true
                field.get(obj)?.let { field.name to it }
            }

    /**
     * Active user and tracking state of the legacy data, and the JSON of everything collected.
     */
    inner class Stamp {

        /**
         * The active user id is the legacy object's first non-empty String field.
         */
        fun takeActiveUser(legacyObject: Any) {
            activeUser = fieldValues(legacyObject)
                .firstNotNullOfOrNull { (_, value) -> (value as? String)?.takeIf { it.isNotEmpty() } }
        }

        fun activeUserIsNull(): Boolean = activeUser == null

        fun getActiveUser(): String? = activeUser

        fun trackingStatusIsNull(): Boolean = trackingAvailable == null

        /**
         * Any non-zero status means tracking is on.
         */
        fun takeTrackingStatus(value: Int) {
            trackingAvailable = value != 0
        }

        /**
         * Only known values are written.
         */
        fun getAllData(): JSONObject = JSONObject().apply {
            level?.let { put("level", it) }
            activeUser?.let { put("userId", it) }
            trackingAvailable?.let { put("trackingAvailable", it) }
            tutorCompletedSteps?.let { put("tutorCompletedSteps", JSONArray(it)) }
            userCard?.let { card ->
                put("userCard", JSONObject().apply {
                    card.forEach { (name, value) ->
                        if (name != null) put(name.toString(), JSONObject.wrap(value))
                    }
                })
            }
            transactionIds?.let { put("transactionIds", JSONArray(it)) }
        }
    }
}
