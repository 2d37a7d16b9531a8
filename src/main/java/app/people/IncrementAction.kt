/*
 * Applies one long increment to a people property, logging and stopping when no people service is
 * set.
 */
package app.people

import com.eltenix.analytics.internal.core.Core
import people.PeopleParameterLong

/** Increments a people property after validating the key and value. */
internal class IncrementAction(
    private val people: PeopleService,
    private val key: String,
    private val value: PeopleParameterLong
) : () -> Unit {
    override fun invoke() {
        // Read once, so the null check and the later call use the same service.
        val svc = people.service
        if (svc == null) {
            Core.analyticsProxy.logNotInitialized("increment")
            return
        }
        // A null from validateParameter, for a bad key, value, reserved type or excluded key,
        // drops the increment without logging here.
        val parameter = people.validateParameter(key, value, "increment") ?: return
        svc.increment(parameter.key, parameter.peopleParameter)
    }
}
