/*
 * Coordinates an analytics SDK's session lifecycle and turns public API calls into queued events,
 * using services taken once from a ServicesFactory. Most reporting methods act only when
 * activityService returns a session id. They build an event stamped with the active user's level
 * and current progression location, then hand it to eventsService, and several then flush people
 * parameters and buffered reports. launchSdk replays each stored user's pending currency accruals,
 * opens activity, sends device info and parameters, and requests configs. Tracking availability
 * gates activity and parameter sending, and currency accruals and level resources build up until a
 * level change, user switch or activity stop flushes them.
 */
package app.analytics.deferred

import android.content.Context
import app.analytics.event.AdRevenueEvent
import app.analytics.event.EventCategory
import app.analytics.event.LevelUpEvent
import app.analytics.event.ReferralEvent
import app.analytics.event.TrackingStatusEvent
import analytics.events.general.ErrorEvent
import analytics.events.general.StatusEvent
import event.CustomEvent
import app.analytics.purchase.PaymentType
import app.analytics.purchase.PurchaseEvent
import app.analytics.purchase.RealPaymentEvent
import app.analytics.purchase.RestoredPurchasesEvent
import app.analytics.purchase.SubscriptionPaymentEvent
import people.PeopleEvent
import people.PeopleParameter
import app.analytics.event.progression.Location
import app.analytics.event.progression.ProgressionEvent
import app.analytics.event.progression.ProgressionParameter
import app.analytics.accrual.CurrencyAccrual
import app.analytics.accrual.LevelResource
import app.analytics.accrual.ResourceAccrualEvent
import app.analytics.accrual.ResourceType
import analytics.events.social.SocialNetworkEvent
import analytics.events.social.SocialNetworkPostEvent
import app.analytics.events.TutorialStepEvent
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.validator.PaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData
import com.eltenix.analytics.internal.validator.ValidateAdImpressionData
import com.eltenix.analytics.internal.validator.Validator
import app.identifiers.SdkSink
import org.json.JSONObject
import kotlin.math.ceil

/**
 * Every service field below is read from servicesFactory once at construction, so all methods work
 * against the same stored references for the controller's lifetime.
 */
internal class AnalyticsController(internal val servicesFactory: ServicesFactory, context: Context) : SdkDelegate, SdkSink {

    internal val projectService = servicesFactory.projectService
    internal val userService = servicesFactory.getUserService()
    internal val activityService = servicesFactory.getActivityService()
    internal val configService = servicesFactory.getConfigService()
    internal val currencyAccrualService = servicesFactory.getCurrencyAccrualService()
    internal val eventsService = servicesFactory.getEventsService()
    internal val reportService = servicesFactory.getReportService()
    internal val levelResourceService = servicesFactory.getLevelResourceService()
    internal val timerService = servicesFactory.getTimerService()
    internal val peopleService = servicesFactory.getPeopleService()
    internal val subscriptionService = servicesFactory.getSubscriptionService()

    /**
     * Set only at the very end of launchSdk. It blocks a second launch, and
     * setTrackingAvailability reads it to choose between a full launchSdk and a lighter restart.
     */
    private var started = false
    /**
     * Receives the eltenixId, which may be null, each time onDeviceIdentifiersUpdated runs; when
     * no callback is set, the update is ignored.
     */
    var eltenixIdCallback: ((Long?) -> Unit)? = null

    /**
     * Does nothing if already started or if activity is already active. The order matters: pending
     * accruals are queued under each user's own session first, then a new session opens, and
     * device info and forced parameters follow. Buffered events are sent before the configs are
     * requested.
     */
    fun launchSdk() {

        if (started) {
            Logger.error("The SDK is already running!")
            return
        }

        // startActivity below returns at once when activity is already active, so launching in
        // that state would skip the status event and the timers.
        if (activityService.isActive) {
            Logger.error("Activity cannot be launched before the SDK starts!")
            return
        }

        // Send the pending currency accruals of every known user
        userService.allUsers.sortedWith(UserOrderComparator()).forEach { user ->
            user.sessionId?.let { sessionId ->
                currencyAccrualService.getLastCreatedTime(user)?.let { time ->
                    addResourceAccrual(sessionId, user.level, time, user)
                }
            } ?: return@forEach
        }

        // Accruals are replayed before this call, so they carry each user's stored session id and
        // their last creation time rather than the new session.
        startActivity()

        sendDeviceInfo()

        // force is true so the full parameter set goes out at launch even when nothing is marked
        // as needing to be sent.
        sendParameters(true)

        // Flushes everything queued so far, including the status event, device info and people
        // event, before the config requests go out.
        reportService.sendBufferedEvents()

        configService.receiveSdkConfig()
        configService.receiveABConfig()

        // Backend ids are requested only when the user has none; setTrackingAvailability requests
        // them without this check.
        if (!userService.hasBackendIds()) {
            configService.receiveUserBackendIds()
        }

        // Reached only if neither guard returned, so a refused launch leaves started false and a
        // later call can retry.
        started = true
    }

    /**
     * Re-reads the identifiers from projectService on each notification rather than caching them.
     */
    override fun onDeviceIdentifiersUpdated() {
        val deviceIdentifiers = projectService.getDeviceIdentifiers()
        eltenixIdCallback?.invoke(deviceIdentifiers.eltenixId)
    }

    /**
     * Nothing is started when tracking is unavailable. The status event needs both a true result
     * from activityService.startActivity() and a session id, but timers start whenever tracking is
     * available.
     */
    override fun startActivity() {
        if (activityService.isActive) return

        if (projectService.trackingAvailable) {
            Logger.debug("Start activity")
            if (activityService.startActivity()) activityService.getSessionId()?.let { sessionId ->
                val statusEvent = StatusEvent(sessionId, userService.userLevel, getLocationPath())
                eventsService.addEvent(statusEvent)
                // Flushed immediately so the status event goes out at session start instead of
                // waiting for the next flush.
                reportService.sendBufferedEvents()
            }
            timerService.startTimers()
        } else {
            Logger.info("SDK not active!\n\t Tracking status is Disable!")
        }
    }

    /**
     * Accruals and parameters are flushed first because both need the session id that stopActivity
     * will close. The session duration is then recorded, and reports are sent before the timers
     * stop.
     */
    override fun stopActivity() {
        if (activityService.isActive) {
            Logger.debug("Stop activity")

            // flushCurrencyAccruals does nothing without a session id, so it must run while the
            // activity is still active.
            flushCurrencyAccruals()

            sendParameters(false)

            // Read before stopActivity so the duration event refers to the session being closed.
            val sessionId = activityService.getSessionId()
            val duration = activityService.stopActivity()

            // Nothing is recorded when the duration is null or not positive, for example a
            // duration of 0.
            if (sessionId != null && duration != null && duration > 0) {
                val errorEvent = ErrorEvent(sessionId, userService.userLevel, duration, getLocationPath())
                eventsService.addEvent(errorEvent)
            }

            reportService.sendBufferedEvents()

            timerService.stopTimers()
        }
    }

    override fun getDeviceId(completionHandler: (String) -> Unit) {
        completionHandler(projectService.getDeviceIdentifiers().deviceIdentifier)
    }

    override fun getSdkVersion(completionHandler: (String) -> Unit) {
        completionHandler(projectService.getSDKVersion())
    }

    /**
     * Passes an empty string when there is no active user, so the handler is always called.
     */
    override fun getUserId(completionHandler: (String) -> Unit) {
        userService.getActiveUserId()?.let { completionHandler(it) } ?: completionHandler("")
    }

    override fun getCurrentLevel(completionHandler: (Int) -> Unit) {
        completionHandler(userService.userLevel)
    }

    override fun getObfuscatedAccountId(completionHandler: (String) -> Unit) {
        completionHandler(projectService.obfuscatedAccountId)
    }

    override fun getTrackingAvailability(completionHandler: (Boolean) -> Unit) {
        completionHandler(projectService.trackingAvailable)
    }

    /**
     * The whole body runs only when an active user id exists; otherwise the call does nothing and
     * logs nothing. The cases are checked in order, and the first match wins.
     */
    override fun setUserId(newUserId: String) {
        userService.getActiveUserId()?.let { currentUserId ->
            when {
                currentUserId == newUserId -> {
                    Logger.warning("The current userId is equal to the new userId [$newUserId]!")
                    return
                }

                newUserId == projectService.getDeviceIdentifiers().deviceIdentifier -> {
                    Logger.warning("The userId matches the deviceId [$newUserId]!\n\tSetting up a userId is not possible")
                    return
                }

                // An empty id is rejected only when the current user is already the default user.
                userService.isDefaultUser && newUserId == "" -> {
                    Logger.warning("The current user is already a default user")
                    return
                }

                // Checks the outgoing user. A non-default user with user counting enabled gets a
                // full session switch: accruals flushed, location cleared, old session stopped,
                // new user activated, new session started, then device info and reports sent.
                !userService.isDefaultUser && projectService.isUserCounting -> {
                    flushCurrencyAccruals()
                    userService.clearLocation()
                    stopActivity()
                    userService.activateUser(newUserId)
                    startActivity()
                    sendDeviceInfo()
                    reportService.sendBufferedEvents()
                }

                else -> {
                    // Default users, or projects without user counting, switch ids without ending
                    // the current session.
                    userService.activateUser(newUserId)
                }
            }

            // Reads the id after activation, so the log shows the id actually in effect.
            Logger.info("The userId [$currentUserId] changed to [${userService.getActiveUserId() ?: ""}]!")

            if (userService.isDefaultUser) Logger.debug("Default user activated")

            // The newly active user may lack backend ids, so they are fetched when tracking
            // allows.
            if (!userService.hasBackendIds() && projectService.trackingAvailable) {
                configService.receiveUserBackendIds()
            }
        }
    }

    /**
     * Renames a stored user after three checks: the source must exist, the target must differ from
     * the device id, and the target must differ from the source. If a user already holds the
     * target id, that user and all of its stored data are removed first.
     */
    override fun replaceUserId(fromUserId: String, toUserId: String) {
        val users = userService.allUsers

        val fromUser = users.firstOrNull { it.userId == fromUserId }

        if (fromUser == null) {
            Logger.warning("The userId: [$fromUserId] not found!\n\tReplace not possible!")
            return
        }

        val deviceId = projectService.getDeviceIdentifiers().deviceIdentifier

        if (toUserId == deviceId) {
            Logger.warning("The toUserId matches the device ID [$deviceId]!\n\tReplace not possible!")
            return
        }

        if (fromUserId == toUserId) {
            Logger.warning("The fromUserId is equal to the toUserId [$toUserId]!\n\tReplace not possible!")
            return
        }

        val savedUserId = userService.getActiveUserId()

        // Before the existing target user is deleted, the active user is moved to fromUserId, so
        // the deletion never removes the user who is currently active.
        users.firstOrNull { it.userId == toUserId }?.let { user ->
            if (savedUserId == toUserId) {
                userService.activateUser(fromUserId)
            }

            removeUsers(listOf(user))
        }

        userService.replaceUserId(fromUser, toUserId)

        if (!userService.hasBackendIds() && projectService.trackingAvailable) {
            configService.receiveUserBackendIds()
        }

        // Location is cleared only when the active id differs from the one saved before the
        // replace, and only for a counted, non-default user.
        if (!userService.isDefaultUser && projectService.isUserCounting && savedUserId != userService.getActiveUserId()) {
            userService.clearLocation()
        }

        // The renamed identity needs fresh device info, and the flush also sends any pending
        // people parameters.
        sendDeviceInfo()
        sendBufferedEvents()

        Logger.info("User: [$fromUserId] renamed to [$toUserId]")
    }

    /**
     * Resources are flushed and reset only when the level actually changes; setting the same level
     * just stores it again. Unlike sendLevelEvent, no level-up event is queued and resource
     * aggregation is switched off.
     */
    override fun setCurrentLevel(level: Int) {
        val userId = userService.getActiveUserId()
        if (level != userService.userLevel) {
            flushCurrencyAccruals()
            reportService.sendBufferedEvents()
            levelResourceService.removeResourcesForActiveUser()
            userService.resourceAggregation(false)
        }
        // Assigned after the flush so that accruals queued just above keep the old level.
        userService.userLevel = level
        Logger.info("Set level [$level] for user [${userId ?: ""}]")
    }

    /**
     * Does nothing if the flag already has the requested value. Enabling sets the flag first so
     * startActivity and sendParameters can run. Disabling wipes stored events, reports and
     * resources before stopping, so data queued earlier is discarded rather than sent.
     */
    override fun setTrackingAvailability(value: Boolean) {
        if (projectService.trackingAvailable == value) {
            Logger.info("Tracking status is already ${if (value) "Enable" else "Disable"}")
            return
        }
        if (value) {
            projectService.trackingAvailable = true

            val trackingStatusEvent = TrackingStatusEvent(true)
            eventsService.addEvent(trackingStatusEvent)

            // Once started, only the session, configs and backend ids are restored. Before the
            // first launch, launchSdk does the full startup and sends the queued status event with
            // its buffered flush.
            if (started) {
                reportService.sendBufferedEvents()
                startActivity()
                configService.receiveSdkConfig()
                configService.receiveABConfig()
                configService.receiveUserBackendIds()
            } else {
                launchSdk()
            }
        } else {
            eventsService.removeAllEvents()
            reportService.removeAllReports()
            levelResourceService.removeAllResources()
            currencyAccrualService.removeAllResources()

            // The accrual stores were emptied just above, so this stop mainly sends the session
            // duration and parameters.
            stopActivity()

            val trackingStatusEvent = TrackingStatusEvent(false)
            eventsService.addEvent(trackingStatusEvent)

            // Sent while the flag is still true; clearing it afterwards makes this status event
            // the last one sent.
            sendBufferedEvents()

            projectService.trackingAvailable = false

            configService.resetUserBackendIds()
        }
    }

    /**
     * Without a session the custom event is dropped without any log.
     */
    override fun sendCustomEvent(eventName: String, parameters: Map<String, Any>) {
        activityService.getSessionId()?.let { sessionId ->
            val customEvent = CustomEvent(userService.userLevel, sessionId, eventName, parameters, getLocationPath())
            eventsService.addEvent(customEvent)
        }
    }

    /**
     * Works without a session. Each accrual is recorded twice: as a level resource, used for
     * level-up summaries, and as a timestamped currency accrual, used for resource accrual events.
     */
    override fun sendCurrencyAccrual(
        currencyName: String,
        amount: Long,
        source: String,
        accrualType: DTDAccrualType
    ) {

        // first throws NoSuchElementException when no ResourceType code equals accrualType.value.
        ResourceType.values().first { it.code == accrualType.value }.let { resourceType ->
            levelResourceService.addLevelResource(
                LevelResource(
                    rowId = -1,
                    userId = -1,
                    amount = amount,
                    type = resourceType,
                    name = currencyName
                )
            )
        }
        val type = getAccrualType(accrualType.value)

        val currencyAccrual =
            CurrencyAccrual(
                rowId = -1,
                userId = -1,
                type = type,
                name = currencyName,
                amount = amount,
                source = source,
                timestamp = System.currentTimeMillis()
            )
        currencyAccrualService.addCurrencyAccrual(currencyAccrual)
    }

    /**
     * Without a session, neither the spent resources nor the purchase event are recorded.
     * Otherwise each entry of resources.resource is stored as a Spent level resource, with its key
     * as the name and its value as the amount.
     */
    override fun sendVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        purchaseAmount: Long,
        resources: EventCategory
    ) {
        activityService.getSessionId()?.let { sessionId ->
            val levelNumber = userService.userLevel
            resources.resource.forEach {
                levelResourceService.addLevelResource(
                    LevelResource(
                        rowId = -1,
                        userId = -1,
                        type = ResourceType.Spent,
                        name = it.key,
                        amount = it.value
                    )
                )
            }
            val purchaseEvent =
                PurchaseEvent(levelNumber, sessionId, purchaseAmount, resources, purchaseType, purchaseId, getLocationPath())
            eventsService.addEvent(purchaseEvent)
        }
    }

    /**
     * Runs only with a session. Accruals are flushed under the old level first, and the old level
     * is read before userService.userLevel is overwritten. After the event and parameters are
     * sent, the level resources and currency accruals of the active user are cleared for the new
     * level.
     */
    override fun sendLevelEvent(level: Int, balances: EventCategory) {
        activityService.getSessionId()?.let { sessionId ->
            flushCurrencyAccruals()
            val oldLevel = userService.userLevel

            val levelUpEvent = LevelUpEvent(
                level = level,
                sessionId = sessionId,
                balance = balances,
                spent = null,
                earned = null,
                bought = null,
                inProgress = getLocationPath()
            )

            // Resources are attached only when the level goes up by exactly one
            if (level == (oldLevel + 1)) {
                // For example, from level 3 to 4 the spent, earned and bought totals are attached;
                // a call with level 6 or level 3 leaves all three null.
                levelUpEvent.spent = levelResourceService.getSpendResources()
                levelUpEvent.earned = levelResourceService.getEarnedResources()
                levelUpEvent.bought = levelResourceService.getBoughtResources()
            }

            userService.resourceAggregation(true)
            userService.userLevel = level

            eventsService.addEvent(levelUpEvent)

            sendParameters(false)
            reportService.sendBufferedEvents()

            // Cleared only after the event holding the totals has been queued and flushed.
            levelResourceService.removeResourcesForActiveUser()
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    /**
     * Stores the started progression as the user's location. It feeds getLocationPath for later
     * events, and finishProgressionEvent uses it for matching by name and for timing.
     */
    override fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters) {
        val location = Location(
            name = eventName,
            source = parameters.source,
            difficulty = parameters.difficulty
        )
        userService.activateLocation(location)
    }

    /**
     * A finish is accepted only when a progression is active and its name equals eventName.
     * Without a session the location stays active and nothing is logged, so a later call can still
     * finish it.
     */
    override fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters) {
        val location = userService.location ?: run {
            Logger.warning(
                "Progression event can't be finished!\n\tDoesn't have any started progression events"
            )
            return
        }
        if (location.name != eventName) {
            Logger.warning(
                "Progression event can't be finished!\n\tStarted progression event name is [${location.name}]\n\tCurrent event name is [$eventName]"
            )
            return
        }

        activityService.getSessionId()?.let { sessionId ->

            val endTime = System.currentTimeMillis()
            // A caller-supplied positive duration is used as given. For example, a start at 10000
            // ms and an end at 12300 ms with no duration give ceil(2.3) = 3 seconds.
            var duration = parameters.duration

            // Without a given duration, use the seconds elapsed since the progression started
            if (duration <= 0) duration = ceil((endTime - location.timestamp).toDouble() / 1000).toInt()

            // A duration of 0, for example when the end time equals the start timestamp, is passed
            // as null.
            val progressionParam = ProgressionParameter(
                success = parameters.successfulCompletion,
                duration = if (duration == 0) null else duration,
                source = location.source,
                difficulty = location.difficulty
            )
            val levelNumber = userService.userLevel
            val prEvent = ProgressionEvent(
                sessionId = sessionId,
                level = levelNumber,
                name = eventName,
                parameters = progressionParam,
                spent = EventCategory(parameters.spent),
                earned = EventCategory(parameters.earned)
            )
            eventsService.addEvent(prEvent)

            sendParameters(false)
            reportService.sendBufferedEvents()

            // Cleared only after the event is queued and flushed, so events sent before this point
            // still carry the location path.
            userService.clearLocation()

            Logger.info("The ProgressionEvent: [$eventName] is finished")
        }
    }

    /**
     * Each orderId is reported at most once, using marks stored by projectService. The when
     * expression yields the event for either payment type, and also queues it.
     */
    override fun sendPayment(paymentData: PaymentData, paymentType: PaymentType) {
        val sessionId = activityService.getSessionId()

        if (sessionId != null && !projectService.isCurrencyPaymentMarked(paymentData.orderId)) {
            val levelNumber = userService.userLevel

            when (paymentType) {
                PaymentType.RealCurrencyPayment -> {
                    RealPaymentEvent(
                        sessionId = sessionId,
                        level = levelNumber,
                        price = paymentData.price,
                        orderId = paymentData.orderId,
                        productId = paymentData.productId,
                        currencyCode = paymentData.currencyCode,
                        inProgress = getLocationPath()
                    )
                }

                PaymentType.SubscriptionPayment -> {
                    SubscriptionPaymentEvent(
                        sessionId = sessionId,
                        level = levelNumber,
                        price = paymentData.price,
                        orderId = paymentData.orderId,
                        productId = paymentData.productId,
                        currencyCode = paymentData.currencyCode,
                        inProgress = getLocationPath()
                    )
                }
            }.also { event ->
                eventsService.addEvent(event)
            }

            // Marked after queuing, so a repeat call with the same orderId goes to the warning
            // branch.
            projectService.markCurrencyPayment(paymentData.orderId)

            sendParameters(false)
            reportService.sendBufferedEvents()
        } else {
            val type = when (paymentType) {
                PaymentType.RealCurrencyPayment -> "Real payment"
                PaymentType.SubscriptionPayment -> "Subscription payment"
            }
            Logger.warning("$type with [${paymentData.orderId}] orderId is already used")
        }
    }

    override fun isRestoreTransactionHistoryRequired(block: (Boolean) -> Unit) {
        block(subscriptionService.isNeedRestoreHistory)
    }

    /**
     * Runs only while a history restore is pending. The mark is set only when a non-empty purchase
     * list was queued and sent, so an empty result leaves the restore pending for a later call.
     */
    override fun sendSubscriptionHistory(list: List<JSONObject>) {
        if (subscriptionService.isNeedRestoreHistory) {
            val historyList = projectService.getActualPurchaseList(list)
            if (historyList.isNotEmpty()) {
                eventsService.addEvent(RestoredPurchasesEvent(historyList))
                sendBufferedEvents()
                subscriptionService.markAsSendRestoredHistory()
            }
        }
    }

    /**
     * The referral is sent at most once, based on a flag in projectService. The flag is set only
     * after the event is queued under a session, so a call made without a session can be retried.
     */
    override fun setReferralProperties(utmData: Map<DTDReferralProperty, String>) {
        if (projectService.isRefererSent) {
            Logger.info("The referrer has been sent")
            return
        }
        activityService.getSessionId()?.let { sessionId ->
            val referralEvent = ReferralEvent(
                sessionId = sessionId,
                source = utmData[DTDReferralProperty.Source],
                campaign = utmData[DTDReferralProperty.Campaign],
                content = utmData[DTDReferralProperty.Content],
                medium = utmData[DTDReferralProperty.Medium],
                term = utmData[DTDReferralProperty.Term],
                inProgress = null
            )
            eventsService.addEvent(referralEvent)

            sendParameters(false)
            reportService.sendBufferedEvents()

            projectService.isRefererSent = true
        }
    }

    override fun sendTutorialStep(step: Int) {
        val sessionId = activityService.getSessionId()

        // A step is reported only once, by checking and then setting userService's mark for that
        // step.
        if (sessionId != null && !userService.isTutorialStepMarked(step)) {
            val levelNumber = userService.userLevel
            val tstEvent = TutorialStepEvent(levelNumber, sessionId, step, getLocationPath())
            eventsService.addEvent(tstEvent)
            userService.markTutorialStep(step)
        } else {
            Logger.warning("Tutorial step [$step] is already used")
        }
    }

    /**
     * Social and ad events follow the same pattern: they are built only under a session, carry the
     * current location path, and are queued without an immediate flush.
     */
    override fun connectSocialNetwork(socialNetwork: String) {
        activityService.getSessionId()?.let { sessionId ->
            val levelNumber = userService.userLevel
            val snEvent =
                SocialNetworkEvent(
                    level = levelNumber,
                    sessionId = sessionId,
                    socialNetwork = socialNetwork,
                    inProgress = getLocationPath()
                )
            eventsService.addEvent(snEvent)
        }
    }

    override fun postToSocialNetwork(socialNetworkPostData: SocialNetworkPostData) {
        activityService.getSessionId()?.let { sessionId ->
            val levelNumber = userService.userLevel

            val event =
                SocialNetworkPostEvent(
                    level = levelNumber,
                    sessionId = sessionId,
                    socialNetwork = socialNetworkPostData.name,
                    post = socialNetworkPostData.reason,
                    inProgress = getLocationPath()
                )
            eventsService.addEvent(event)
        }
    }

    override fun sendAdImpression(adImpression: ValidateAdImpressionData) {
        activityService.getSessionId()?.let { sessionId ->
            val event = AdRevenueEvent(
                sessionId = sessionId,
                adNetwork = adImpression.network,
                revenue = adImpression.revenue,
                source = adImpression.source,
                placement = adImpression.placement,
                adUnit = adImpression.unit,
                inProgress = getLocationPath()
            )
            eventsService.addEvent(event)
        }
    }

    /**
     * Parameters are queued before reports are sent, so the people event goes out in the same
     * flush.
     */
    override fun sendBufferedEvents() {
        sendParameters(false)
        reportService.sendBufferedEvents()
    }

    /**
     * Returns null when no progression is active, otherwise a one-element list holding the
     * location's name.
     */
    private fun getLocationPath() = userService.location?.let {
        listOf(it.name)
    }

    /**
     * Builds one event from the earned and bought currency totals. launchSdk passes a user and the
     * last accrual time, so the event is filed under that user with that timestamp and that user's
     * accruals are removed. flushCurrencyAccruals passes nulls, so the active user and the default
     * timestamp are used.
     */
    private fun addResourceAccrual(sessionId: Long, level: Int, lastCreatedTime: Long?, user: User?) {

        val earnedResources = currencyAccrualService.getEarnedResources()
        val boughtResources = currencyAccrualService.getBoughtResources()

        val resourceAccrualEvent = ResourceAccrualEvent(
            sessionId = sessionId,
            level = level,
            bought = boughtResources,
            earned = earnedResources
        )

        lastCreatedTime?.let { resourceAccrualEvent.timestamp = it }

        user?.let {
            eventsService.addEvent(resourceAccrualEvent, it)
            currencyAccrualService.removeResources(it)
        } ?: run {
            eventsService.addEvent(resourceAccrualEvent)
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    /**
     * Deletes the given users from every store (user, events, accruals, level resources, reports
     * and people), so no data remains under the removed ids.
     */
    internal fun removeUsers(users: List<User>) {
        Logger.debug("Remove inactive users ${users.map { it.userId ?: "" }}")

        userService.removeInactiveUsers(users)
        eventsService.removeInactiveUsers(users)
        currencyAccrualService.removeInactiveUsers(users)
        levelResourceService.removeInactiveUsers(users)
        reportService.removeInactiveUsers(users)
        peopleService.removeInactiveUsers(users)
    }

    // Sends the user properties; force sends them even when none are marked for sending
    internal fun sendParameters(force: Boolean) {
        // Parameters are never queued while tracking is unavailable, even when force is true.
        if (!projectService.trackingAvailable) return

        if (peopleService.isNeedToSend() || force) {
            activityService.getSessionId()?.let { sessionId ->
                var params: Map<String, PeopleParameter>? = null

                val level = userService.userLevel

                // When a clear is pending, params stays null and the people event carries no map.
                // Otherwise an empty parameter set returns early, leaving the updated and cleared
                // marks untouched for the next call.
                if (!peopleService.isNeedToClear()) {
                    peopleService.getParameters(force).also {
                        if (it.isEmpty()) return
                        params = it
                    }
                }

                val peopleEvent = PeopleEvent(level.toLong(), sessionId, params, getLocationPath())
                eventsService.addEvent(peopleEvent)

                // The marks are reset only after an event was queued, so failed or skipped sends
                // are retried.
                peopleService.removeNulls()
                peopleService.unmarkUpdated()
                peopleService.unmarkCleared()
            }
        }
    }

    /**
     * Queues a resource accrual event for the active user only when a session exists and at least
     * one accrual is pending.
     */
    internal fun flushCurrencyAccruals() {
        activityService.getSessionId()?.let { sessionId ->
            if (currencyAccrualService.isContainsCurrencyAccrual()) {
                addResourceAccrual(sessionId, userService.userLevel, null, null)
            }
        }
    }

    /**
     * Device info is queued unless Validator excludes it; the event itself comes from
     * projectService.
     */
    private fun sendDeviceInfo() {
        if (!Validator.isExcluded("di")) {
            val deviceInfoEvent = projectService.getDeviceInfo()
            eventsService.addEvent(deviceInfoEvent)
        }
    }

    override fun getEventParamsCount(): Int {
        return projectService.paramsCount()
    }
}
