package com.eltenix.analytics.internal.services

import app.analytics.deferred.AnalyticsController
import app.analytics.deferred.RunIncomingBackgroundTimeCall
import app.analytics.deferred.RunIncomingSetupCall
import app.analytics.deferred.ScheduleSendBuffered
import app.analytics.deferred.ScheduleTimerTask
import com.eltenix.analytics.internal.managers.IStateManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The session's periodic tasks, at the configuration's intervals: the send of stored events (the
 * request timer), the currency-accrual flush, the alive event and the background-time update.
 * Each only queues its work on the incoming lane.
 */
internal class TimerService(private val stateManager: IStateManager) {
    var owner: AnalyticsController? = null

    private var timers: ScheduledExecutorService? = null
    private var requestTimer: ScheduledFuture<*>? = null

    fun startTimers() {
        val owner = owner ?: return
        if (timers != null) return
        val config = stateManager.getActiveProject().configuration
        timers = Executors.newSingleThreadScheduledExecutor { Thread(it, "eltenix-timers").apply { isDaemon = true } }.apply {
            requestTimer = every(config.sendInterval, ScheduleSendBuffered(owner))
            every(config.currencyAccrualInterval, RunIncomingSetupCall(owner))
            every(config.aliveInterval, ScheduleTimerTask(owner))
            every(config.backgroundInterval, RunIncomingBackgroundTimeCall(owner))
        }
    }

    fun stopTimers() {
        timers?.shutdownNow()
        timers = null
    }

    /** Starts running timers again with the current configuration's intervals. */
    fun resetTimers() {
        if (timers == null) return
        stopTimers()
        startTimers()
    }

    /** The next periodic send waits a whole interval from now. */
    fun resetRequestTimer() {
        val timers = timers ?: return
        val owner = owner ?: return
        requestTimer?.cancel(false)
        requestTimer = timers.every(stateManager.getActiveProject().configuration.sendInterval, ScheduleSendBuffered(owner))
    }

    private fun ScheduledExecutorService.every(interval: Long, task: () -> Unit) =
        scheduleWithFixedDelay(task, interval, interval, TimeUnit.MILLISECONDS)
}
