package app.udid

import com.eltenix.analytics.external.people.DTDGender
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import people.PeopleParameter
import people.PeopleParameterBoolean
import people.PeopleParameterDouble
import people.PeopleParameterEmpty
import people.PeopleParameterGender
import people.PeopleParameterLong
import people.PeopleParameterString
import people.PeopleProperty

/**
 * Stored form of a user card: an array of one-entry objects, e.g. [{"name":"Ann"},{"age":30}].
 * A double is kept as {"double":2.5}, because org.json writes 2.0 as 2 and it would read back as
 * a long.
 */
internal object JsonHelper {

    private const val DOUBLE_KEY = "double"

    fun toJson(properties: Map<String, PeopleParameter>): String {
        val array = JSONArray()
        properties.forEach { (key, parameter) ->
            array.put(JSONObject().put(key, toJsonValue(parameter)))
        }
        return array.toString()
    }

    /**
     * A single value in the same encoding, as text: a quoted string, a number, true/false, null
     * or the double object.
     */
    fun toJson(parameter: PeopleParameter): String =
        when (val value = toJsonValue(parameter)) {
            is String -> JSONObject.quote(value)
            else -> value.toString()
        }

    /**
     * Reads the stored form back. Entries of an unknown shape are skipped, and text that is not a
     * JSON array gives an empty map.
     */
    fun parseToMap(json: String): MutableMap<String, PeopleParameter> {
        val result = mutableMapOf<String, PeopleParameter>()
        val array = try {
            JSONArray(json)
        } catch (e: JSONException) {
            return result
        }
        for (i in 0 until array.length()) {
            val entry = array.optJSONObject(i) ?: continue
            val keys = entry.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                fromJsonValue(key, entry.get(key))?.let { result[key] = it }
            }
        }
        return result
    }

    private fun toJsonValue(parameter: PeopleParameter): Any = when (parameter) {
        is PeopleParameterString -> parameter.value
        is PeopleParameterLong -> parameter.value
        is PeopleParameterBoolean -> parameter.value
        is PeopleParameterGender -> parameter.value.value
        is PeopleParameterEmpty -> JSONObject.NULL
        is PeopleParameterDouble -> JSONObject().put(DOUBLE_KEY, parameter.value)
    }

    private fun fromJsonValue(key: String, value: Any): PeopleParameter? = when {
        value is String -> {
            val gender = if (key == PeopleProperty.Gender.stringValue) {
                DTDGender.entries.firstOrNull { it.value == value }
            } else {
                null
            }
            if (gender != null) PeopleParameterGender(gender) else PeopleParameterString(value)
        }
        value is Int || value is Long -> PeopleParameterLong((value as Number).toLong())
        value is Number -> PeopleParameterDouble(value.toDouble())
        value is Boolean -> PeopleParameterBoolean(value)
        value is JSONObject && value.has(DOUBLE_KEY) ->
            (value.opt(DOUBLE_KEY) as? Number)?.let { PeopleParameterDouble(it.toDouble()) }
        value == JSONObject.NULL -> PeopleParameterEmpty()
        else -> null
    }
}
