/*
 * Applies one double increment to a people property, logging under the name "increment" when no
 * service is set.
 */
package app.people

import com.eltenix.analytics.internal.core.Core
import people.PeopleParameterDouble

/** Increments a people property after validating the key and value. */
internal class IncrementValueAction(
    private val people: PeopleService,
    private val key: String,
    private val value: PeopleParameterDouble
) : () -> Unit {
    override fun invoke() {
        val svc = people.service
        if (svc == null) {
            Core.analyticsProxy.logNotInitialized("increment")
            return
        }
        val parameter = people.validateParameter(key, value, "increment") ?: return
        svc.increment(parameter.key, parameter.peopleParameter)
    }
}
