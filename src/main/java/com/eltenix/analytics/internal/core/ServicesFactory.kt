/*
 * Builds each service once, binding it to the shared StateManager and to the CoreFactory
 * repositories it needs; ConfigService and ReportService also get the backend client. Core wires
 * callbacks through the getters, and each getter returns the same instance on every call, so
 * wiring and later use meet one object. Some repositories are the same instance in two services:
 * users in UserService and ActivityService, events in EventsService and ReportService.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.backend.IBackend
import com.eltenix.analytics.internal.managers.StateManager
import com.eltenix.analytics.internal.services.ActivityService
import com.eltenix.analytics.internal.services.ConfigService
import com.eltenix.analytics.internal.services.CurrencyAccrualService
import com.eltenix.analytics.internal.services.EventsService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.ISubscriptionService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.services.LevelResourceService
import com.eltenix.analytics.internal.services.PeopleCardService
import com.eltenix.analytics.internal.services.ProjectService
import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.services.SubscriptionService
import com.eltenix.analytics.internal.services.TimerService
import com.eltenix.analytics.internal.services.UserService

/**
 * The services, each over its repositories and the one state manager.
 */
internal class ServicesFactory(coreFactory: CoreFactory, stateManager: StateManager, backend: IBackend) {
    /**
     * Public with no getter: Core reads projectService.trackingAvailable directly to decide
     * whether to launch. Besides projects, it gets the payment mark table.
     */
    val projectService = ProjectService(stateManager, coreFactory.projectStorage, coreFactory.paymentMarkStorage)
    private val userService = UserService(stateManager, coreFactory.userStorage, coreFactory.tutorialMarkStorage)
    private val activityService = ActivityService(stateManager, coreFactory.userStorage)
    /**
     * Gets the deviceIdentifiers table that holds DeviceIdentifiers rows.
     */
    private val configService = ConfigService(stateManager, backend, coreFactory.deviceIdentifiersStorage)
    private val currencyAccrualService = CurrencyAccrualService(stateManager, coreFactory.currencyAccrualStorage)
    private val eventsService = EventsService(stateManager, coreFactory.eventsStorage)
    private val reportService = ReportService(stateManager, coreFactory.reportsStorage, coreFactory.eventsStorage, backend)
    private val levelResourceService = LevelResourceService(stateManager, coreFactory.levelResourceStorage)
    /**
     * Needs no repository, only the state manager.
     */
    private val timerService = TimerService(stateManager)
    private val peopleService = PeopleCardService(stateManager, coreFactory.peopleCardStorage)
    private val subscriptionService = SubscriptionService(stateManager, coreFactory.subscriptionStorage)

    /**
     * Typed as IUserService, so callers see only the interface; the report and subscription
     * getters do the same.
     */
    fun getUserService(): IUserService = userService
    fun getActivityService() = activityService
    fun getConfigService() = configService
    fun getCurrencyAccrualService() = currencyAccrualService
    fun getEventsService() = eventsService
    fun getReportService(): IReportService = reportService
    fun getLevelResourceService() = levelResourceService
    fun getTimerService() = timerService
    /**
     * Core hands this instance to PeopleService, through which public people calls reach it.
     */
    fun getPeopleService() = peopleService
    fun getSubscriptionService(): ISubscriptionService = subscriptionService
}
