package com.eltenix.analytics

import android.app.Activity
import android.app.Application
import app.analytics.deferred.AnalyticsController
import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.BackendStandIn
import stubs.ReceivedReport
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A fresh install of a host app with the backend stand-in on loopback. Robolectric gives every test
 * new app files; the SDK's objects are reset here as a new process would find them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    protected val standIn = BackendStandIn()
    protected val application: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun installApp() {
        System.setProperty("eltenix.backend.url", standIn.start())
        // An installed app has a version and an install source; Robolectric's default package has neither
        val packageManager = shadowOf(application.packageManager)
        packageManager.getInternalMutablePackageInfo(application.packageName).versionName = "1.2.3"
        packageManager.setInstallSourceInfo(application.packageName, "com.android.vending", "com.android.vending")
    }

    @After
    fun closeApp() {
        endProcess()
        standIn.stop()
        System.clearProperty("eltenix.backend.url")
    }

    /** The app's process ends: the SDK's objects start over, its files stay. */
    protected fun endProcess() {
        idle()
        (Core.analyticsProxy.sdk as? AnalyticsController)?.timerService?.stopTimers()
        Core.analyticsProxy.sdk = null
        Core.peopleLogic.service = null
        Core.identifiersHolder.listener = null
        Core.identifiersHolder.callback = null
        Core.initialized = false
        Validator.excludedOptions = null
        Logger.setLogLevel(DTDLogLevel.Info)
    }

    /** Starts the SDK as the app's Application would, and waits until its start has run. */
    protected fun start(appKey: String = "app-key") {
        DTDAnalytics.initialize(appKey, application)
        idle()
    }

    /** An activity of the host app, started: the app is in the foreground. */
    protected fun openActivity(): ActivityController<Activity> = Robolectric.buildActivity(Activity::class.java).setup()

    /** Waits until every lane has run all it was given, including what the lanes hand each other. */
    protected fun idle() {
        repeat(4) {
            listOf(QueueManager::runIncoming, QueueManager::runNetwork, QueueManager::runFlashQueue).forEach { lane ->
                val latch = CountDownLatch(1)
                lane { latch.countDown() }
                latch.await(20, TimeUnit.SECONDS)
            }
        }
    }

    /** Sends the stored events and waits until the stand-in has them. */
    protected fun flush() {
        DTDAnalytics.sendBufferedEvents()
        idle()
    }

    /** The events of one code that reached the stand-in, in order. */
    protected fun sent(code: String): List<JSONObject> = standIn.reports.flatMap { events(it) }.filter { it.getString("code") == code }

    /** The reports that hold an event of that code. */
    protected fun reportsWith(code: String): List<ReceivedReport> = standIn.reports.filter { report -> events(report).any { it.getString("code") == code } }

    protected fun events(report: ReceivedReport): List<JSONObject> {
        val packages = report.body.getJSONArray("packages")
        return (0 until packages.length()).flatMap { i ->
            val features = packages.getJSONObject(i).getJSONArray("features")
            (0 until features.length()).map { features.getJSONObject(it) }
        }
    }

    /** What a getter hands its block, once the lanes are idle. */
    protected fun <T> answer(getter: ((T) -> Unit) -> Unit): T {
        val answers = mutableListOf<T>()
        getter { answers.add(it) }
        idle()
        return answers.single()
    }
}
