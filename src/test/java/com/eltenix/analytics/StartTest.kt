package com.eltenix.analytics

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.external.analytics.DTDIdentifiersListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.security.MessageDigest

/** Starting the SDK, its listener, log level, getters and the app's lifecycle. */
class StartTest : SdkTest() {

    @Test
    fun initializeSendsDeviceInfoAndSessionStartAndKeepsCallsMadeMeanwhile() {
        DTDAnalytics.initialize("app-key", application)
        // Queued before the start has run
        DTDAnalytics.customEvent("early")
        idle()
        flush()

        // The session start and device info are the first two events, and the call made before the
        // start ran is still sent.
        assertEquals(listOf("ss", "di"), standIn.eventCodes().take(2))
        assertEquals("early", sent("ce").single().getString("name"))
        assertEquals("app-key", standIn.reports.first().appId)
    }

    @Test
    fun initializeWithConfigurationAppliesItAndASecondInitializeChangesNothing() {
        DTDAnalytics.initialize("app-key", DTDAnalyticsConfiguration().apply { logLevel = DTDLogLevel.Error }, application)
        // The second initialize is ignored: every report keeps "app-key" and only one session
        // starts.
        DTDAnalytics.initialize("other-key", application)
        idle()
        flush()

        assertEquals(setOf("app-key"), standIn.reports.map { it.appId }.toSet())
        assertEquals(1, sent("ss").size)
        // With the level set to Error, nothing below ERROR is logged under the "Eltenix" tag.
        assertTrue(ShadowLog.getLogsForTag("Eltenix").none { it.type < android.util.Log.ERROR })
    }

    @Test
    fun identifiersListenerGetsTheEltenixIdWhetherSetBeforeOrAfterItArrived() {
        val before = mutableListOf<Long>()
        val after = mutableListOf<Long>()
        DTDAnalytics.setIdentifiersListener(listener(before))
        start()
        // Set after the id arrived, the listener still gets it, once.
        DTDAnalytics.setIdentifiersListener(listener(after))
        idle()

        val assigned = standIn.identifiedDevices().values.single()
        assertEquals(listOf(assigned), before)
        assertEquals(listOf(assigned), after)
    }

    @Test
    fun setLogLevelDropsMessagesBelowIt() {
        start()
        DTDAnalytics.setLogLevel(DTDLogLevel.Warning)
        ShadowLog.clear()
        // At Warning the "Set level" messages are dropped, while level 0 still logs its warning
        // about the minimum.
        DTDAnalytics.setCurrentLevel(3)
        DTDAnalytics.setCurrentLevel(0)
        idle()
        val logged = ShadowLog.getLogsForTag("Eltenix")
        assertTrue(logged.none { it.msg.startsWith("Set level") })
        assertTrue(logged.any { it.msg.contains("is less than the min") })

        DTDAnalytics.setLogLevel(DTDLogLevel.Debug)
        DTDAnalytics.setCurrentLevel(4)
        idle()
        assertTrue(ShadowLog.getLogsForTag("Eltenix").any { it.msg.startsWith("Set level [4]") })
    }

    @Test
    fun gettersAnswerFallbacksBeforeInitializeAndTheDevicesValuesAfter() {
        // Before initialize every getter answers an empty string.
        assertEquals("", answer(DTDAnalytics::getSdkVersion))
        assertEquals("", answer(DTDAnalytics::getDeviceId))
        assertEquals("", answer(DTDAnalytics::getObfuscatedAccountId))

        start()
        flush()
        val deviceId = answer(DTDAnalytics::getDeviceId)
        assertEquals("2.1.2", answer(DTDAnalytics::getSdkVersion))
        assertEquals(standIn.reports.first().headers["DeviceId"], deviceId)
        val digest = MessageDigest.getInstance("SHA-256").digest(deviceId.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(digest, answer(DTDAnalytics::getObfuscatedAccountId))
    }

    @Test
    fun backgroundEndsTheSessionAndAQuickReturnContinuesIt() {
        start()
        val activity = openActivity()
        Thread.sleep(5)
        // The stop sends the app to the background, which ends the session with a "ue" event.
        activity.stop()
        idle()
        activity.start()
        flush()

        // The quick return continues the session: there is no second start, and the "ue" event
        // refers to the session by the start's timestamp.
        assertEquals(1, sent("ss").size)
        assertTrue(sent("ue").single().getLong("length") >= 1)
        assertEquals(sent("ss").single().getLong("timestamp"), sent("ue").single().getLong("sessionId"))
    }

    @Test
    fun returnAfterTheSessionTimeoutStartsANewSession() {
        // A session timeout of 0 makes any return a new session, so a second "ss" is sent.
        standIn.config = """{"sessionTimeout":0}"""
        start()
        val activity = openActivity()
        activity.stop()
        idle()
        activity.start()
        flush()

        assertEquals(2, sent("ss").size)
    }

    private fun listener(into: MutableList<Long>) = object : DTDIdentifiersListener {
        override fun didReceiveEltenixId(eltenixId: Long) {
            into.add(eltenixId)
        }
    }
}
