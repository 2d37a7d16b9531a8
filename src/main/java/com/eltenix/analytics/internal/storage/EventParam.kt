package com.eltenix.analytics.internal.storage

import analytics.storage.query.ParamValue

/**
 * A column name and its value; callers replace the value in place.
 */
data class EventParam(val name: String, var value: ParamValue)

/**
 * The first parameter with that name, or null.
 */
fun List<EventParam>.containsName(name: String): EventParam? = firstOrNull { it.name == name }
