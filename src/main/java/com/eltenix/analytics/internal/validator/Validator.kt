/*
 * Checks the arguments of public calls and logs each rejection through Logger, returning a Boolean
 * so the caller decides whether to go on. Every error message starts with the methodOccurred
 * prefix naming the calling method, then the argument name and the reason. inInterval, notNull,
 * notNullOrEmpty, validType and equalStringLength each check a single value. isAllExcluded and
 * isExcluded consult project configuration instead. isExcluded reads the mutable excludedOptions
 * map, which this singleton shares with all callers, and until that map is assigned no event
 * counts as excluded.
 */
package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.external.people.DTDGender
import com.eltenix.analytics.internal.logger.Logger

object Validator : IValidator {
    /**
     * Maps an event code to the argument values excluded for it. A null map or a missing code
     * excludes nothing, and an empty list excludes the whole event.
     */
    override var excludedOptions: Map<String, List<Any>>? = null

    /**
     * Bounds are inclusive, so a value equal to min or max passes. Only Double, Long and Int
     * values are compared, and any other Number type, such as Float, passes unchecked. Example:
     * Int 5 with min 1 and max 3 passes the min check, then is logged as greater than max and
     * returns false.
     */
    override fun inInterval(
        method: String,
        argument: String,
        value: Number,
        min: Number,
        max: Number
    ): Boolean {
        return try {
            when (value) {
                is Double -> {
                    // This check is needed because NaN compares false against any bound. Without
                    // it, NaN would pass both checks below and return true.
                    if (value.isInfinite() || value.isNaN()) {
                        Logger.error(
                            "${methodOccurred(method)}\n\t$argument is [$value] not supported!",
                            null
                        )
                        return false
                    }

                    if (value < min as Double) {
                        logLessThanMin(argument, method, value, min)
                        return false
                    }
                    if (value > max as Double) {
                        logGreaterThanMax(argument, method, value, max)
                        return false
                    }
                    return true
                }

                is Long -> {
                    if (value < min as Long) {
                        logLessThanMin(argument, method, value, min)
                        return false
                    }
                    if (value > max as Long) {
                        logGreaterThanMax(argument, method, value, max)
                        return false
                    }
                    return true
                }

                is Int -> {
                    if (value < min as Int) {
                        logLessThanMin(argument, method, value, min)
                        return false
                    }
                    if (value > max as Int) {
                        logGreaterThanMax(argument, method, value, max)
                        return false
                    }
                    return true
                }

                else -> return true
            }
        } catch (e: Exception) {
            // Bounds of a different numeric type than the value are not checked
            true
        }
    }

    /**
     * Shared prefix of every error message, e.g. "In the track method an error has occurred: ".
     */
    internal fun methodOccurred(methodName: String): String =
        "In the $methodName method an error has occurred: "

    override fun <T> notNull(method: String, argument: String, value: T?): Boolean =
        if (value == null) {
            Logger.error("${methodOccurred(method)}\n\t$argument is nil!", null)
            false
        } else {
            true
        }

    /**
     * Null and empty are logged with different messages. A string of only spaces is not empty, so
     * it passes.
     */
    override fun notNullOrEmpty(
        method: String,
        argument: String,
        value: String?
    ): Boolean {
        return when {
            value == null -> {
                Logger.error("${methodOccurred(method)}\n\t$argument is nil!", null)
                return false
            }

            value.isEmpty() -> {
                Logger.error("${methodOccurred(method)}\n\t$argument is empty!", null)
                return false
            }

            else -> true
        }
    }

    /**
     * Same rule as the String overload. A map whose values are all null still passes, since only
     * its size is checked.
     */
    override fun notNullOrEmpty(
        method: String,
        argument: String,
        map: Map<String, Any?>?
    ): Boolean {
        return when {
            map == null -> {
                Logger.error("${methodOccurred(method)}\n\t$argument is nil!", null)
                return false
            }

            map.isEmpty() -> {
                Logger.error("${methodOccurred(method)}\n\t$argument is empty!", null)
                return false
            }

            else -> true
        }
    }

    override fun <T> validType(method: String, argument: String, value: T?): Boolean {
        return if (value == null) {
            Logger.error("${methodOccurred(method)}\n\t$argument is nil!", null)
            false
        } else {
            // Accepts only these exact runtime types. For example, a Float or a List value is
            // logged and rejected.
            when (value) {
                is Int,
                is Double,
                is String,
                is Boolean,
                is Long,
                is DTDGender -> true
                else -> {
                    Logger.error(
                        "${methodOccurred(method)}\n\t$argument" +
                            " Parameter must be of valid type (Bool, Int, Long, Double, String)",
                        null
                    )
                    false
                }
            }
        }
    }

    /**
     * A missing setting (null) is treated the same as false.
     */
    override fun isAllExcluded(excludedAll: Boolean?): Boolean {
        when (excludedAll) {
            null, false -> {
                return false
            }

            true -> {
                Logger.info("All events are excluded by project configuration", null)
                return true
            }
        }
    }

    override fun isExcluded(code: String, argument: Any?): Boolean {
        val excludedList = excludedOptions?.get(code)
        when {
            excludedList == null -> {
                return false
            }

            excludedList.isEmpty() -> {
                Logger.info("Event [$code] is excluded by project configuration", null)
                return true
            }

            // contains compares with equals, so the argument must match in both value and type. An
            // Int 1 does not match a stored Long 1.
            excludedList.contains(argument) -> {
                Logger.info("Event [$code] with $argument argument is excluded by project configuration", null)
                return true
            }

            else -> {
                return false
            }
        }
    }

    override fun equalStringLength(
        method: String,
        argument: String,
        value: String?,
        size: Int
    ): Boolean =
        if (value == null || value.length == size) {
            true
        } else {
            Logger.error(
                "${methodOccurred(method)}\n\t" +
                    "$argument\n\tParameter [$value] length must be equal to [$size].",
                null
            )
            false
        }

    /**
     * Used by each numeric branch of inInterval. It only logs, and the caller returns false
     * itself.
     */
    fun logLessThanMin(
        argument: String,
        method: String,
        value: Number,
        min: Number
    ) {
        Logger.error(
            "${methodOccurred(method)}\n\t$argument [$value] is less than the min [$min] permitted value!",
            null
        )
    }

    /**
     * Mirrors logLessThanMin for the upper bound, using the same message prefix.
     */
    fun logGreaterThanMax(
        argument: String,
        method: String,
        value: Number,
        max: Number
    ) {
        Logger.error(
            "${methodOccurred(method)}\n\t$argument [$value] is greater than the max [$max] permitted value!",
            null
        )
    }
}
