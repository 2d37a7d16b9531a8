/*
 * Common shape of analytics events: a short type code plus JSON text.
 */
package app.analytics.event

interface Event {
    val json: String
    val code: String
}
