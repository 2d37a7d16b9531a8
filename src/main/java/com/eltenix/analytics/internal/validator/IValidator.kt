package com.eltenix.analytics.internal.validator

/**
 * Argument checks. Each check logs its own error and returns false when the value is refused.
 */
interface IValidator {
    /**
     * Event codes excluded by the project configuration, with the excluded argument values.
     */
    var excludedOptions: Map<String, List<Any>>?

    /** True when the value lies within min..max (both inclusive). */
    fun inInterval(method: String, argument: String, value: Number, min: Number, max: Number): Boolean

    fun <T> notNull(method: String, argument: String, value: T?): Boolean

    fun notNullOrEmpty(method: String, argument: String, value: String?): Boolean

    fun notNullOrEmpty(method: String, argument: String, map: Map<String, Any?>?): Boolean

    /** True for the value types an event parameter may hold. */
    fun <T> validType(method: String, argument: String, value: T?): Boolean

    fun isAllExcluded(excludedAll: Boolean?): Boolean

    /**
     * True when the event code, or the code with this argument, is excluded.
     */
    fun isExcluded(code: String, argument: Any? = null): Boolean

    /** A null value passes; otherwise its length must equal size. */
    fun equalStringLength(method: String, argument: String, value: String?, size: Int): Boolean
}
