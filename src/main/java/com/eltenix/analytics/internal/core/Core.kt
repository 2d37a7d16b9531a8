/*
 * Starts the SDK at most once: the first initialize call sets a flag under a lock, sets the log
 * level and registers an activity counter, then inside the incoming lane builds the database,
 * state manager, migration, backend client, services and controller. The services' callbacks are
 * all pointed at the controller before the controller is handed to analyticsProxy and peopleLogic,
 * so a call that reaches it through the proxy finds its hooks already set. The controller is
 * launched only when the project's tracking is available.
 */
package com.eltenix.analytics.internal.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.analytics.deferred.AnalyticsController
import app.analytics.deferred.ConfigChangeHandler
import app.analytics.deferred.EnoughEventsDispatchCall
import app.analytics.deferred.ScheduleResetRequestTimer
import app.analytics.deferred.SdkProxy
import app.identifiers.EltenixIdDelivery
import app.identifiers.IdentifiersHolder
import app.people.PeopleService
import backend.identification.IdentificationParser
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.StateManager
import com.eltenix.analytics.internal.migrator.Migration
import com.eltenix.analytics.internal.network.Network
import com.eltenix.analytics.internal.queue.QueueManager
import device.info.DeviceInfo
import sdk.analytics.internal.core.platform.repository.RepositoryDI
import unnamed.BackendClient
import unnamed.DefaultRequestContentFactory

/**
 * Starts the SDK once. The public calls reach it through analyticsProxy and peopleLogic, which
 * answer as not initialized until the start, queued on the incoming lane, has run.
 */
internal object Core {
    val analyticsProxy = SdkProxy()
    val peopleLogic = PeopleService()
    val identifiersHolder = IdentifiersHolder()

    /**
     * Volatile so a read outside the lock sees the flag once it is set; it turns true as soon as a
     * call is accepted, before the queued start has run.
     */
    @Volatile
    internal var initialized = false

    fun initialize(appKey: String, configuration: DTDAnalyticsConfiguration, context: Context) {
        // Check and set happen under one lock, so of two concurrent calls only one goes on; the
        // other logs a warning and returns.
        synchronized(this) {
            if (initialized) {
                Logger.warning("The SDK is already initialized, the call is ignored", null)
                return
            }
            initialized = true
        }
        Logger.setLogLevel(configuration.logLevel)
        val application = context.applicationContext as Application
        // Registered before the queued start, so foreground and background changes can reach
        // analyticsProxy.lifecycle before its controller is set.
        application.registerActivityLifecycleCallbacks(ActivityCounter())
        QueueManager.runIncoming {
            val coreFactory = CoreFactory(application)
            val stateManager = StateManager(appKey, coreFactory, DeviceInfo(RepositoryDI(application)))
            // Migration runs after the state manager picks the active project and before any
            // service is built, so the services start from migrated rows.
            Migration(appKey, coreFactory, application).migrateData(stateManager.getActiveProject())
            val backend = BackendClient(Network(), DefaultRequestContentFactory(), IdentificationParser())
            val servicesFactory = ServicesFactory(coreFactory, stateManager, backend)
            val controller = AnalyticsController(servicesFactory, application)

            // Each hook routes a service back to the controller: config changes, identifier
            // updates, timers, report sends and the enough-events trigger.
            servicesFactory.getConfigService().onSdkConfigUpdate = ConfigChangeHandler(controller)
            servicesFactory.getConfigService().identifiersSink = controller
            servicesFactory.getTimerService().owner = controller
            servicesFactory.getReportService().onReportSendAction = ScheduleResetRequestTimer(controller)
            servicesFactory.getEventsService().onEnoughEvents = EnoughEventsDispatchCall(controller)
            // With 704 this links both ways: the controller delivers eltenix ids to
            // identifiersHolder, and the holder calls back into the controller.
            controller.eltenixIdCallback = EltenixIdDelivery(identifiersHolder)

            // Publishing comes last, after all the wiring above.
            analyticsProxy.sdk = controller
            peopleLogic.service = servicesFactory.getPeopleService()
            identifiersHolder.callback = controller
            // With tracking off the launch waits: enabling tracking runs it
            if (servicesFactory.projectService.trackingAvailable) {
                controller.launchSdk()
            } else {
                Logger.info("Tracking status is Disable, the SDK starts once it is enabled", null)
            }
        }
    }

    /**
     * The first activity started brings the app to the foreground, the last one stopped sends it
     * to the background.
     */
    private class ActivityCounter : Application.ActivityLifecycleCallbacks {
        /**
         * Example: A starts (0 to 1, foreground), B starts (1 to 2), A stops (2 to 1), B stops (1
         * to 0, background).
         */
        private var started = 0

        override fun onActivityStarted(activity: Activity) {
            // Post-increment compares the old count, so only the move from 0 to 1 calls
            // onEnterForeground.
            if (started++ == 0) analyticsProxy.lifecycle.onEnterForeground()
        }

        override fun onActivityStopped(activity: Activity) {
            // The started > 0 guard keeps the count from going negative when a stop arrives
            // without a counted start, such as an activity started before registration.
            if (started > 0 && --started == 0) analyticsProxy.lifecycle.onEnterBackground()
        }

        /**
         * These callbacks are required by the interface but do nothing here.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
