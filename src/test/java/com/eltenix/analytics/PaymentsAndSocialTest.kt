/*
 * Checks the one-off and filtered events. Payments and tutorial steps are deduplicated, and
 * subscription history is sent once. Empty or malformed arguments send nothing. The referrer still
 * counts as sent after a restart. Stored events go out together on sendBufferedEvents.
 */
package com.eltenix.analytics

import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.external.people.DTDUserCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Payments, restored purchases, tutorial, social networks, referrer, ad revenue and sending. */
class PaymentsAndSocialTest : SdkTest() {

    @Test
    fun paymentsAreSentOncePerOrderIdAndARefusedCurrencyCodeSendsNothing() {
        start()
        DTDAnalytics.realCurrencyPayment("order-1", 4.99, "gems_pack", "USD")
        // A repeated order id is dropped, so "order-1" appears once.
        DTDAnalytics.realCurrencyPayment("order-1", 4.99, "gems_pack", "USD")
        DTDAnalytics.realCurrencyPayment("order-2", 1.99, "gems_pack", "US")
        DTDAnalytics.subscriptionPayment("order-3", 9.99, "vip_month", "EUR")
        // Subscriptions are deduplicated by order id too.
        DTDAnalytics.subscriptionPayment("order-3", 9.99, "vip_month", "EUR")
        flush()

        val payment = sent("rp").single()
        assertEquals("order-1", payment.getString("orderId"))
        assertEquals(4.99, payment.getDouble("price"), 0.0)
        assertEquals("gems_pack", payment.getString("productId"))
        assertEquals("USD", payment.getString("currencyCode"))
        val subscription = sent("sbs").single()
        assertEquals(listOf("order-3", "vip_month", "EUR"), listOf("orderId", "productId", "currencyCode").map { subscription.getString(it) })
        assertEquals(9.99, subscription.getDouble("price"), 0.0)
    }

    @Test
    fun subscriptionHistoryIsSentOnceGroupedByProductAndThenNoLongerRequired() {
        start()
        // The history is required until one has been sent.
        assertTrue(answer(DTDAnalytics::isRestoreTransactionHistoryRequired))
        val purchases = listOf("""{"productId":"vip_month","orderId":"o-1"}""", """{"productId":"vip_month","orderId":"o-2"}""")
        // The string that is not JSON is skipped; the two "vip_month" purchases become one
        // transaction with both order ids.
        DTDAnalytics.subscriptionHistory(purchases + "not json")
        idle()
        // This call comes after the history is no longer required, so it yields no second "sbsr"
        // event.
        DTDAnalytics.subscriptionHistory(listOf("""{"productId":"vip_year","orderId":"o-3"}"""))
        flush()

        val transactions = sent("sbsr").single().getJSONArray("transactions")
        assertEquals(1, transactions.length())
        // The key is "productID" here, unlike the "productId" of the purchases passed in.
        assertEquals("vip_month", transactions.getJSONObject(0).getString("productID"))
        assertEquals("""["o-1","o-2"]""", transactions.getJSONObject(0).getJSONArray("transactionIds").toString())
        assertFalse(answer(DTDAnalytics::isRestoreTransactionHistoryRequired))
    }

    @Test
    fun tutorialStepIsSentOncePerUserAndAgainForAnotherUser() {
        start()
        DTDAnalytics.tutorial(1)
        DTDAnalytics.tutorial(2)
        DTDAnalytics.tutorial(1)
        // The repeat of step 1 and the step -1 send nothing, so the list is 1, 2 and then
        // player-2's 1.
        DTDAnalytics.tutorial(-1)
        DTDAnalytics.setUserId("player-2")
        // Steps are tracked per user, so the new user's step 1 is sent again.
        DTDAnalytics.tutorial(1)
        flush()

        assertEquals(listOf(1, 2, 1), sent("tr").map { it.getInt("step") })
        assertEquals("player-2", reportsWith("tr").last().headers["UserId"])
        assertTrue(reportsWith("tr").first().headers["UserId"].isNullOrEmpty())
    }

    @Test
    fun socialNetworkConnectAndPostAreSentAndEmptyArgumentsAreRefused() {
        start()
        DTDAnalytics.socialNetworkConnect(DTDSocialNetwork("facebook"))
        // An empty network name is refused.
        DTDAnalytics.socialNetworkConnect(DTDSocialNetwork(""))
        DTDAnalytics.socialNetworkPost(DTDSocialNetwork("twitter"), "level won")
        // An empty post text is refused.
        DTDAnalytics.socialNetworkPost(DTDSocialNetwork("twitter"), "")
        flush()

        assertEquals("facebook", sent("sc").single().getString("socialNetwork"))
        val post = sent("sp").single()
        assertEquals("twitter", post.getString("socialNetwork"))
        assertEquals("level won", post.getString("post"))
    }

    @Test
    fun referrerIsSentOnceWithoutEmptyValuesEvenAfterARestart() {
        start()
        // The empty "term" is left out of the event.
        DTDAnalytics.referrer(mapOf(DTDReferralProperty.Source to "ads", DTDReferralProperty.Campaign to "spring", DTDReferralProperty.Term to ""))
        flush()
        endProcess()
        start()
        // After the restart the referrer still counts as sent, so "medium" never goes out.
        DTDAnalytics.referrer(mapOf(DTDReferralProperty.Medium to "cpc"))
        flush()

        val referral = sent("rf").single()
        assertEquals("ads", referral.getString("source"))
        assertEquals("spring", referral.getString("campaign"))
        assertFalse(referral.has("term"))
        assertFalse(referral.has("medium"))
    }

    @Test
    fun adImpressionIsSentAndAnEmptyNetworkIsRefused() {
        start()
        DTDAnalytics.adImpression("admob", 0.015, "applovin", "main_menu", "banner-1")
        // An empty ad network name is refused.
        DTDAnalytics.adImpression("", 0.02, "applovin", "main_menu", "banner-1")
        flush()

        val impression = sent("adrv").single()
        assertEquals("admob", impression.getString("ad_network"))
        assertEquals(0.015, impression.getDouble("revenue"), 0.0)
        assertEquals(listOf("applovin", "main_menu", "banner-1"), listOf("source", "placement", "ad_unit").map { impression.getString(it) })
    }

    @Test
    fun sendBufferedEventsSendsTheStoredEventsAtOnce() {
        start()
        val afterStart = standIn.eventCodes()
        DTDAnalytics.tutorial(3)
        DTDAnalytics.socialNetworkConnect(DTDSocialNetwork("vk"))
        DTDUserCard.set("guild", "wolves")
        idle()
        assertEquals(afterStart, standIn.eventCodes())

        flush()
        // The card's change is recorded as "pl" and goes in the same report as the stored events
        assertEquals(listOf("tr", "sc", "pl"), events(reportsWith("sc").single()).map { it.getString("code") })
        assertEquals(afterStart + listOf("tr", "sc", "pl"), standIn.eventCodes())
    }
}
