/*
 * Holds a named location with optional source and difficulty, timestamped at creation.
 */
package app.analytics.event.progression

data class Location(val name: String, val source: String?, val difficulty: Int?) {
    internal val timestamp = System.currentTimeMillis()
}
