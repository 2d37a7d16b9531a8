/*
 * Progression outcome: success flag with optional duration, difficulty and source.
 */
package app.analytics.event.progression

data class ProgressionParameter(val success: Boolean, val duration: Int?, val difficulty: Int?, val source: String?)
