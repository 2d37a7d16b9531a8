package com.eltenix.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.BackendStandIn

/** The tracking calls: user, level, tracking status, custom events, currencies, level-ups and progressions. */
class TrackingTest : SdkTest() {

    @Test
    fun setUserIdAndReplaceUserIdChangeTheUserTheNextEventsAreSentFor() {
        // With userCounting set to true, a change of named user starts a new session, so two "ss"
        // events are expected.
        standIn.config = BackendStandIn.DEFAULT_CONFIG.replace("\"userCounting\":false", "\"userCounting\":true")
        start()
        DTDAnalytics.setUserId("ann")
        DTDAnalytics.customEvent("by-ann")
        // A named user followed by another under user counting: the session ends and a new one starts
        DTDAnalytics.setUserId("bob")
        // The device id is given as the user id, and the user is still expected to be bob
        // afterwards.
        DTDAnalytics.setUserId(answer(DTDAnalytics::getDeviceId))
        DTDAnalytics.customEvent("by-bob")
        flush()
        assertEquals("bob", answer(DTDAnalytics::getUserId))

        DTDAnalytics.replaceUserId("bob", "carol")
        // The empty old id is refused, so carol stays the user, and "by-carol" carries bob as
        // PreviousUserId from the call above.
        DTDAnalytics.replaceUserId("", "dan")
        DTDAnalytics.customEvent("by-carol")
        flush()

        assertEquals("carol", answer(DTDAnalytics::getUserId))
        assertEquals(mapOf("UserId" to "ann"), userHeadersOf("by-ann"))
        assertEquals(mapOf("UserId" to "bob"), userHeadersOf("by-bob"))
        assertEquals(mapOf("UserId" to "carol", "PreviousUserId" to "bob"), userHeadersOf("by-carol"))
        assertEquals(2, sent("ss").size)
    }

    @Test
    fun setCurrentLevelIsAnsweredKeptByTheNextProcessAndCarriedByEvents() {
        start()
        assertEquals(1, answer(DTDAnalytics::getCurrentLevel))
        // This accrual is made at level 1, and the check below expects it to carry level 1.
        DTDAnalytics.currencyAccrual("gold", 10, "quest", DTDAccrualType.Earned)
        // Another level: the accruals go out under the level left
        DTDAnalytics.setCurrentLevel(7)
        // Level 0 is refused, so the level stays 7.
        DTDAnalytics.setCurrentLevel(0)
        assertEquals(7, answer(DTDAnalytics::getCurrentLevel))

        endProcess()
        start()
        DTDAnalytics.customEvent("opened")
        flush()

        assertEquals(7, answer(DTDAnalytics::getCurrentLevel))
        // The accrual goes out with the level it was made in (1), while the event after the
        // restart carries the stored level 7.
        assertEquals(1, sent("ca").single().getInt("level"))
        assertEquals(7, sent("ce").single().getInt("level"))
    }

    @Test
    fun trackingOffDropsStoredDataAndTracksNothingUntilItIsOnAgain() {
        start()
        DTDAnalytics.customEvent("stored")
        DTDAnalytics.setTrackingAvailability(false)
        flush()
        // The report count once tracking is off; no report may be added while it stays off, even
        // in the next process.
        val reportsWhenOff = standIn.reports.size
        // Off is kept: the next process tracks nothing either
        endProcess()
        start()
        DTDAnalytics.customEvent("while-off")
        DTDAnalytics.currencyAccrual("gold", 5, "quest", DTDAccrualType.Earned)
        flush()
        assertFalse(answer(DTDAnalytics::getTrackingAvailability))
        assertEquals(reportsWhenOff, standIn.reports.size)

        DTDAnalytics.setTrackingAvailability(true)
        DTDAnalytics.customEvent("after")
        // Going to the background sends the stored accruals
        openActivity().stop()
        flush()

        assertTrue(answer(DTDAnalytics::getTrackingAvailability))
        // One "ts" event from each change: off in the first process, then on now.
        assertEquals(listOf(false, true), sent("ts").map { it.getBoolean("trackingAllowed") })
        // Only "after" is sent, so "stored" was dropped when tracking went off and "while-off" was
        // never kept.
        assertEquals(listOf("after"), sent("ce").map { it.getString("name") })
        assertEquals(emptyList<JSONObject>(), sent("ca"))
    }

    @Test
    fun customEventSendsItsNameAndValidParametersInTheSession() {
        start()
        val parameters = DTDCustomEventParameters().apply {
            params["coins"] = 3
            params["mode"] = "hard"
            // The empty key is dropped, while the other parameters are still sent.
            params[""] = 1
        }
        DTDAnalytics.customEvent("quest_done", parameters)
        // The empty name is refused, so exactly one "ce" event is expected.
        DTDAnalytics.customEvent("")
        flush()

        val event = sent("ce").single()
        assertEquals("quest_done", event.getString("name"))
        assertEquals(mapOf("coins" to 3L, "mode" to "hard"), event.getJSONObject("parameters").toMap())
        // The event's sessionId equals the timestamp of the only "ss" event.
        assertEquals(sent("ss").single().getLong("timestamp"), event.getLong("sessionId"))
    }

    @Test
    fun currencyAccrualsAreSummedPerSourceAndTypeIntoOneEventOnGoingToTheBackground() {
        start()
        val activity = openActivity()
        DTDAnalytics.currencyAccrual("gold", 10, "quest", DTDAccrualType.Earned)
        DTDAnalytics.currencyAccrual("gold", 5, "quest", DTDAccrualType.Earned)
        DTDAnalytics.currencyAccrual("gems", 2, "quest", DTDAccrualType.Earned)
        DTDAnalytics.currencyAccrual("gold", 100, "shop", DTDAccrualType.Bought)
        // The negative amount is refused, so the bought sum for shop stays at 100.
        DTDAnalytics.currencyAccrual("gold", -1, "shop", DTDAccrualType.Bought)
        flush()
        // Accruals are held back and not sent on flush.
        assertEquals(emptyList<JSONObject>(), sent("ca"))

        // On stop the accruals go out as one event summed per source and currency: quest gold 10 +
        // 5 = 15, quest gems 2, shop gold 100.
        activity.stop()
        idle()

        val event = sent("ca").single()
        assertEquals(mapOf("quest" to mapOf("gold" to 15L, "gems" to 2L)), event.getJSONObject("earned").toMap())
        assertEquals(mapOf("shop" to mapOf("gold" to 100L)), event.getJSONObject("bought").toMap())
    }

    @Test
    fun virtualCurrencyPaymentSendsThePurchaseWithItsPrices() {
        start()
        // The empty currency name is dropped from the price map.
        DTDAnalytics.virtualCurrencyPayment("sword-1", "weapon", 2, mapOf("gold" to 50, "gems" to 3, "" to 7))
        // The negative amount is refused, so one "vp" event is expected.
        DTDAnalytics.virtualCurrencyPayment("shield-1", "armor", -1, 20, "gold")
        flush()

        val event = sent("vp").single()
        assertEquals("sword-1", event.getString("purchaseId"))
        assertEquals("weapon", event.getString("purchaseType"))
        assertEquals(2, event.getInt("purchaseAmount"))
        assertEquals(mapOf("gold" to 50L, "gems" to 3L), event.getJSONObject("purchasePrice").toMap())
    }

    @Test
    fun levelUpByOneSendsTheBalanceAndWhatTheLevelLeftSpentEarnedAndBought() {
        start()
        DTDAnalytics.currencyAccrual("gold", 10, "quest", DTDAccrualType.Earned)
        DTDAnalytics.currencyAccrual("gems", 5, "shop", DTDAccrualType.Bought)
        DTDAnalytics.virtualCurrencyPayment("potion", "item", 1, mapOf("gold" to 4, "gems" to 1))
        // Level 0 is refused and sends no "lu" event.
        DTDAnalytics.levelUp(0, mapOf("gold" to 1L))
        // Going from level 1 to 2 sends the balance as given, the payment's 4 gold and 1 gem as
        // spent, and level 1's accruals. It also sends one "ca" event under level 1.
        DTDAnalytics.levelUp(2, mapOf("gold" to 6L, "gems" to 4L))
        flush()

        val event = sent("lu").single()
        assertEquals(2, event.getInt("level"))
        assertEquals(mapOf("gold" to 6L, "gems" to 4L), event.getJSONObject("balance").toMap())
        assertEquals(mapOf("gold" to 4L, "gems" to 1L), event.getJSONObject("spent").toMap())
        assertEquals(mapOf("gold" to 10L), event.getJSONObject("earned").toMap())
        assertEquals(mapOf("gems" to 5L), event.getJSONObject("bought").toMap())
        assertEquals(1, sent("ca").single().getInt("level"))
        assertEquals(2, answer(DTDAnalytics::getCurrentLevel))
    }

    @Test
    fun finishingTheStartedProgressionSendsItWithItsDurationAndResources() {
        start()
        DTDAnalytics.startProgressionEvent("dungeon", DTDStartProgressionEventParameters(source = "map", difficulty = 3))
        // idle lets the start be recorded, and the pause keeps the measured duration above zero,
        // as the check below needs.
        idle()
        Thread.sleep(5)
        // A progression that was never started is refused and sends nothing.
        DTDAnalytics.finishProgressionEvent("cave")
        val finish = DTDFinishProgressionEventParameters(
            successfulCompletion = false,
            spent = mapOf("gold" to 5L, "gems" to 1L),
            earned = mapOf("xp" to 10L, "gold" to -2L),
        )
        DTDAnalytics.finishProgressionEvent("dungeon", finish)
        flush()

        val event = sent("pe").single()
        assertEquals("dungeon", event.getString("name"))
        val parameters = event.getJSONObject("parameters")
        // The start's source and difficulty are merged with the finish's success flag. duration is
        // removed here and checked on its own, because its value varies from run to run.
        assertEquals(mapOf("success" to false, "source" to "map", "difficulty" to 3L), parameters.toMap() - "duration")
        assertTrue(parameters.getInt("duration") >= 1)
        assertEquals(mapOf("gold" to 5L, "gems" to 1L), event.getJSONObject("spent").toMap())
        // The negative earned gold (-2) is dropped, while xp is kept.
        assertEquals(mapOf("xp" to 10L), event.getJSONObject("earned").toMap())
    }

    /** The user headers of the report holding the custom event of that name. */
    private fun userHeadersOf(eventName: String): Map<String, String> =
        reportsWith("ce").single { report -> events(report).any { it.optString("name") == eventName } }
            .headers.filterKeys { it == "UserId" || it == "PreviousUserId" }

    /** The object as a map, nested objects as maps and whole numbers as Long. */
    private fun JSONObject.toMap(): Map<String, Any> =
        keys().asSequence().associateWith { key ->
            when (val value = get(key)) {
                is JSONObject -> value.toMap()
                is Int, is Long -> (value as Number).toLong()
                else -> value
            }
        }
}
