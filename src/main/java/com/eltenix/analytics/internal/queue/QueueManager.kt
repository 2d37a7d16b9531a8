package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Three lanes, each a thread of its own that runs its blocks one at a time, in order. An exception
 * in a block is logged and the lane goes on with the next one.
 */
object QueueManager {
    private val incoming = lane("eltenix-incoming")
    private val network = lane("eltenix-network")
    private val flash = lane("eltenix-flash")

    fun runIncoming(block: () -> Unit) = run(incoming, block)

    fun runNetwork(block: () -> Unit) = run(network, block)

    fun runFlashQueue(block: () -> Unit) = run(flash, block)

    private fun run(lane: ExecutorService, block: () -> Unit) {
        lane.execute {
            try {
                block()
            } catch (e: Throwable) {
                Logger.error("A queued task has failed", e)
            }
        }
    }

    private fun lane(name: String): ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, name).apply { isDaemon = true }
    }
}
