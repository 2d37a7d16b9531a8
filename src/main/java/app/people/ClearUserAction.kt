/*
 * Clears the current user through the people service, or logs that it is not initialized.
 */
package app.people

import com.eltenix.analytics.internal.core.Core

internal class ClearUserAction(
    private val people: PeopleService
) : () -> Unit {
    override fun invoke() {
        people.service?.clearUser() ?: Core.analyticsProxy.logNotInitialized("clearUser")
    }
}
