package com.eltenix.analytics.internal.lifecycle

/**
 * Told when the host app's first activity starts and when its last one stops.
 */
interface ILifecycle {
    fun onEnterForeground()
    fun onEnterBackground()
}
