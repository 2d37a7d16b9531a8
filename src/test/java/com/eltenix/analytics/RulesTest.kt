/*
 * Checks the order of users directly, without starting the SDK.
 */
package com.eltenix.analytics

import app.analytics.deferred.UserOrderComparator
import com.eltenix.analytics.internal.domain.User
import org.junit.Assert.assertEquals
import org.junit.Test

/** Rules the SDK's calls rest on, checked directly. */
class RulesTest {

    @Test
    fun usersAreOrderedBySessionWithUsersWithoutOneLast() {
        val users = listOf(User(userId = "c", sessionId = 30), User(userId = "none"), User(userId = "a", sessionId = 10))
        // Lower session ids come first, e.g. 10 before 30; a user with no session sorts last.
        assertEquals(listOf("a", "c", "none"), users.sortedWith(UserOrderComparator()).map { it.userId })
    }
}
