/*
 * Each test sets user card values through DTDUserCard, reads them back through answer, and then
 * checks the "pl" events sent after flush. All changes made before one flush are expected in a
 * single event. For that reason the unset test flushes after each step and destructures three
 * events in send order. Refused input, such as empty keys or a wrong type for a reserved key,
 * changes neither the answers nor the sent parameters.
 */
package com.eltenix.analytics

import com.eltenix.analytics.external.people.DTDGender
import com.eltenix.analytics.external.people.DTDUserCard
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The user card's setters, getters, custom values, unset, increment and clearUser. */
class UserCardTest : SdkTest() {

    @Test
    fun fixedPropertiesAreAnsweredBackAndSentInOnePeopleEvent() {
        start()
        DTDUserCard.setName("Ann")
        DTDUserCard.setEmail("ann@example.com")
        DTDUserCard.setPhone("+100200300")
        DTDUserCard.setPhoto("https://example.com/ann.png")
        DTDUserCard.setGender(DTDGender.Female)
        DTDUserCard.setAge(30)
        DTDUserCard.setCheater(true)
        // A reserved key takes only its own type
        DTDUserCard.set("age", "thirty")

        assertEquals("Ann", answer<String>(DTDUserCard::getName))
        assertEquals("ann@example.com", answer<String>(DTDUserCard::getEmail))
        assertEquals("+100200300", answer<String>(DTDUserCard::getPhone))
        assertEquals("https://example.com/ann.png", answer<String>(DTDUserCard::getPhoto))
        assertEquals(DTDGender.Female, answer<DTDGender>(DTDUserCard::getGender))
        // The age is set from an Int but answered as a Long.
        assertEquals(30L, answer<Long>(DTDUserCard::getAge))
        assertEquals(true, answer<Boolean>(DTDUserCard::getCheater))
        flush()

        val expected = """{"name":"Ann","email":"ann@example.com","phone":"+100200300","photo":"https://example.com/ann.png","gender":"female","age":30,"cheater":true}"""
        // Gender is sent as the lower-case string "female"; comparing the objects as maps ignores
        // key order.
        assertEquals(JSONObject(expected).toMap(), sent("pl").single().getJSONObject("parameters").toMap())
    }

    @Test
    fun customValuesKeepTheirTypeAndIncrementAddsToThem() {
        start()
        DTDUserCard.set("guild", "wolves")
        DTDUserCard.set("coins", 100L)
        DTDUserCard.set("ratio", 0.5)
        DTDUserCard.set("vip", true)
        // An empty key is refused, both for set and for increment below.
        DTDUserCard.set("", "refused")
        DTDUserCard.increment("coins", 5L)
        DTDUserCard.increment("ratio", 0.25)
        DTDUserCard.increment("", 1L)

        assertEquals("wolves", value("guild"))
        // increment adds to the stored value in that value's type: 100 + 5 = 105 as a Long, and
        // 0.5 + 0.25 = 0.75 as a Double.
        assertEquals(105L, value("coins"))
        assertEquals(0.75, value("ratio"))
        assertEquals(true, value("vip"))
        assertNull(value("missing"))
        flush()

        // The expected map holds the Int 105, because this file's toMap keeps numbers as the JSON
        // object holds them.
        val expected = mapOf("guild" to "wolves", "coins" to 105, "ratio" to 0.75, "vip" to true)
        assertEquals(expected, sent("pl").single().getJSONObject("parameters").toMap())
    }

    @Test
    fun unsetSendsNullForTheKeysAndClearUserSendsNullParameters() {
        start()
        DTDUserCard.setName("Ann")
        DTDUserCard.set("guild", "wolves")
        DTDUserCard.set("coins", 100L)
        flush()
        // The empty key is ignored, so only guild and coins are sent as unset.
        DTDUserCard.unset(listOf("guild", "coins", ""))
        assertNull(value("guild"))
        assertEquals("Ann", answer<String>(DTDUserCard::getName))
        flush()
        DTDUserCard.clearUser()
        // After clearUser, the name answers as an empty string.
        assertEquals("", answer<String>(DTDUserCard::getName))
        flush()

        val (set, unset, cleared) = sent("pl")
        assertEquals(setOf("name", "guild", "coins"), set.getJSONObject("parameters").keys().asSequence().toSet())
        val unsetParameters = unset.getJSONObject("parameters")
        assertEquals(setOf("guild", "coins"), unsetParameters.keys().asSequence().toSet())
        assertTrue(unsetParameters.isNull("guild") && unsetParameters.isNull("coins"))
        // clearUser sends parameters as JSON null, not as an empty object.
        assertTrue(cleared.has("parameters") && cleared.isNull("parameters"))
    }

    /**
     * getValue takes the answer callback as its second argument, which answer supplies and waits
     * on.
     */
    private fun value(key: String): Any? = answer<Any?> { DTDUserCard.getValue(key, it) }

    private fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }
}
