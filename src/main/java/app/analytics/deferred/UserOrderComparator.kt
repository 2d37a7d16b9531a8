package app.analytics.deferred

import com.eltenix.analytics.internal.domain.User

class UserOrderComparator : Comparator<User> {
    override fun compare(o1: User, o2: User): Int {
        // Users are ordered by session id, and users without one come last
        val first = o1.sessionId ?: Long.MAX_VALUE
        val second = o2.sessionId ?: Long.MAX_VALUE
        return compareValues(first, second)
    }
}
