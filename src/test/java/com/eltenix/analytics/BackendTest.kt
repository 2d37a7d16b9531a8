package com.eltenix.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Reports, the backend's configuration and identification. */
class BackendTest : SdkTest() {

    @Test
    fun reportsArePerUserAndARefusedOneIsSentAgainWhileAnApprovedOneIsNot() {
        // With reports refused, the first flush reaches nothing, so the session start and "first"
        // stay stored.
        standIn.refuseReports = true
        start()
        DTDAnalytics.customEvent("first")
        flush()
        assertTrue(standIn.reports.isEmpty())

        standIn.refuseReports = false
        DTDAnalytics.setUserId("bob")
        DTDAnalytics.customEvent("second")
        flush()
        flush()

        assertEquals(listOf("first", "second"), sent("ce").map { it.getString("name") })
        assertEquals(1, sent("ss").size)
        // The refused event keeps the user it was made under, so it arrives without a UserId even
        // though "bob" was set before it went out.
        assertNull(reportsWith("ce").first().headers["UserId"])
        assertEquals("bob", reportsWith("ce").last().headers["UserId"])
    }

    @Test
    fun theBackendsConfigurationExcludesEventsAndSplitsPackages() {
        // An empty exclude list for "tr" drops every tutorial event, while the "ce" list drops
        // only the named one.
        standIn.config = """{"countForRequest":2,"exclude":{"ce":["hidden"],"tr":[]}}"""
        start()
        listOf("hidden", "shown-1", "shown-2", "shown-3").forEach { DTDAnalytics.customEvent(it) }
        DTDAnalytics.tutorial(1)
        idle()
        // Enough events were stored to be sent without being asked
        assertTrue(sent("ce").size >= 2)
        flush()

        assertTrue(sent("tr").isEmpty())
        assertEquals(listOf("shown-1", "shown-2", "shown-3"), sent("ce").map { it.getString("name") })
        val packages = reportsWith("ce").flatMap { report -> report.body.getJSONArray("packages").let { p -> (0 until p.length()).map { p.getJSONObject(it) } } }
        // countForRequest caps each package at 2 features, so the three shown events cannot share
        // one package.
        assertTrue(packages.all { it.getJSONArray("features").length() <= 2 })
    }

    @Test
    fun theConfiguredTimersSendEventsAccrualsAndTheAliveEvent() {
        standIn.config = """{"sendInterval":200,"currencyAccrualInterval":200,"aliveInterval":200}"""
        start()
        DTDAnalytics.customEvent("timed")
        DTDAnalytics.currencyAccrual("gold", 5, "quest", DTDAccrualType.Earned)

        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 seconds; no flush is called, so only the 200 ms timers
        // can send these codes.
        while (!standIn.eventCodes().containsAll(listOf("ce", "ca", "al")) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(standIn.eventCodes().containsAll(listOf("ce", "ca", "al")))
    }

    @Test
    fun laterReportsCarryTheEltenixIdTheBackendAssigned() {
        start()
        DTDAnalytics.customEvent("after-identification")
        flush()

        val assigned = standIn.identifiedDevices().values.single()
        val headers = reportsWith("ce").single().headers
        assertEquals(assigned.toString(), headers["EltenixId"])
        assertTrue(headers.containsKey("EltenixIdTimestamp"))
    }
}
