/*
 * A mark on restored history that is read, set after sending, reset, and checked against a
 * ConfigEntry.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry

interface ISubscriptionService {
    val isNeedRestoreHistory: Boolean
    fun markAsSendRestoredHistory()
    fun resetHistoryMark()
    fun isHistoryNeedReset(config: ConfigEntry): Boolean
}
