package util.json

import app.analytics.event.EventCategory
import org.json.JSONObject

/**
 * Writes the category's resources under name; a null category or an empty map writes nothing.
 */
fun putCategory(name: String, category: EventCategory?, json: JSONObject) {
    category?.toJsonOrNull()?.let { json.put(name, it) }
}

/**
 * The resources as a JSON object, e.g. {"gold":10}, or null when there are none.
 */
fun EventCategory.toJsonOrNull(): JSONObject? {
    if (resource.isEmpty()) return null
    return JSONObject().apply {
        resource.forEach { (name, amount) -> put(name, amount) }
    }
}
