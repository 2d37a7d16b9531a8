package com.eltenix.analytics

import analytics.storage.query.ParamValue
import android.content.Context
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.people.DTDUserCard
import com.eltenix.analytics.internal.storage.EventParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import people.PeopleCard

/** What the SDK keeps in its database lasts over a restart, and the older SDK's data is taken over. */
class StorageTest : SdkTest() {

    @Test
    fun stateLastsOverARestartOfTheApp() {
        start()
        DTDAnalytics.setUserId("ann")
        DTDAnalytics.setCurrentLevel(4)
        DTDUserCard.setName("Ann")
        DTDUserCard.set("score", 2.0)
        DTDAnalytics.tutorial(1)
        DTDAnalytics.realCurrencyPayment("order-1", 1.99, "gems", "USD")
        flush()
        endProcess()

        start()
        // The same tutorial step and order id are repeated after the restart, and one "tr" and one
        // "rp" event are expected in all: completed steps and used transaction ids must outlast
        // the process.
        DTDAnalytics.tutorial(1)
        DTDAnalytics.realCurrencyPayment("order-1", 1.99, "gems", "USD")
        flush()

        assertEquals("ann", answer(DTDAnalytics::getUserId))
        assertEquals(4, answer(DTDAnalytics::getCurrentLevel))
        assertEquals("Ann", answer<String>(DTDUserCard::getName))
        assertEquals(2.0, answer<Any?> { DTDUserCard.getValue("score", it) })
        assertEquals(1, sent("tr").size)
        assertEquals(1, sent("rp").size)
    }

    @Test
    fun theOlderSdksDataIsTakenOverOnce() {
        // The old data marks steps 1 and 2 as done and "legacy-order" as used; the checks below
        // prove this by what is not sent.
        val legacy = """{"level":5,"userId":"legacy-user","trackingAvailable":false,"tutorCompletedSteps":[1,2],
            "userCard":{"name":"Old"},"transactionIds":["legacy-order"]}"""
        // commit writes synchronously, so the value is on disk before start reads it.
        application.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("app-key", legacy).commit()
        application.openFileOutput("store_for_udid", Context.MODE_PRIVATE).use { it.write("legacy-udid".toByteArray()) }
        start()

        assertEquals("legacy-user", answer(DTDAnalytics::getUserId))
        assertEquals(5, answer(DTDAnalytics::getCurrentLevel))
        assertEquals("legacy-udid", answer(DTDAnalytics::getDeviceId))
        assertEquals("Old", answer<String>(DTDUserCard::getName))
        assertFalse(answer(DTDAnalytics::getTrackingAvailability))

        // Tracking was off in the old data, so it is turned on before the events below.
        DTDAnalytics.setTrackingAvailability(true)
        DTDAnalytics.tutorial(1)
        DTDAnalytics.tutorial(3)
        DTDAnalytics.realCurrencyPayment("legacy-order", 1.0, "gems", "USD")
        DTDAnalytics.setCurrentLevel(6)
        flush()
        // Of steps 1 and 3, only 3 goes out, because step 1 was already completed in the old data.
        assertEquals(listOf(3), sent("tr").map { it.getInt("step") })
        assertEquals(0, sent("rp").size)

        // The project is marked migrated: a restart keeps what changed since
        endProcess()
        start()
        assertEquals(6, answer(DTDAnalytics::getCurrentLevel))
    }

    @Test
    fun aPeopleCardTakesBackTheChangedKeysItWasGiven() {
        val card = PeopleCard(userId = 1)
        // changedKeys arrives as one string parameter that holds a JSON array of key names.
        card.updateData(listOf(EventParam("changedKeys", ParamValue.StringParamValue("[\"name\",\"age\"]"))))
        assertEquals(listOf("name", "age"), card.changedKeys)
        // The Int 1 given to the constructor comes back as the Long 1L.
        assertEquals(1L, card.userId)
    }
}
