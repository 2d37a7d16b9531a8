package com.eltenix.analytics.internal.utils

/**
 * An empty id, or one made only of zeros and dashes (as sent when ad tracking is limited), is
 * invalid.
 */
fun String.isInvalidAdvertisingId(): Boolean =
    isEmpty() || all { it == '0' || it == '-' }
