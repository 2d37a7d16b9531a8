/*
 * Filters log calls by one shared level and writes those that pass to android.util.Log under a
 * fixed tag.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log
import com.eltenix.analytics.external.DTDLogLevel

/**
 * Writes through android.util.Log under one tag; messages above the set level are dropped.
 */
object Logger {
    private const val TAG = "Eltenix"

    /**
     * The level is read by logging on any thread, so a change made through setLogLevel is seen by
     * all of them.
     */
    @Volatile
    private var logLevel = DTDLogLevel.Info

    fun setLogLevel(level: DTDLogLevel) {
        logLevel = level
    }

    fun debug(message: String, throwable: Throwable? = null) {
        if (allows(DTDLogLevel.Debug)) Log.d(TAG, message, throwable)
    }

    fun info(message: String, throwable: Throwable? = null) {
        if (allows(DTDLogLevel.Info)) Log.i(TAG, message, throwable)
    }

    fun warning(message: String, throwable: Throwable? = null) {
        if (allows(DTDLogLevel.Warning)) Log.w(TAG, message, throwable)
    }

    fun error(message: String, throwable: Throwable? = null) {
        if (allows(DTDLogLevel.Error)) Log.e(TAG, message, throwable)
    }

    /**
     * A message passes when its level comes no later than the set level in DTDLogLevel's
     * declaration order, so the order of that enum decides what is dropped.
     */
    private fun allows(level: DTDLogLevel) = level.ordinal <= logLevel.ordinal
}
