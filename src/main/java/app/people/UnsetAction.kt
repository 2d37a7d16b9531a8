package app.people

import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.validator.PeopleValidatorRules
import people.PeopleProperty

/** Unset. Normalizes and validates the keys, then hands them to the service. */
internal class UnsetAction(
    private val people: PeopleService,
    private val keys: List<String>
) : () -> Unit {
    override fun invoke() {
        val svc = people.service
        if (svc == null) {
            Core.analyticsProxy.logNotInitialized("unset")
            return
        }
        // Use the reserved property's spelling for keys that match one case-insensitively.
        val normalized = keys.map { k ->
            val property = PeopleProperty.entries.asSequence().firstOrNull {
                it.stringValue.equals(k, ignoreCase = true)
            }
            if (property != null) property.stringValue else k
        }.toMutableList()
        // validateUnset gets the normalized keys, so reserved names are checked in their canonical
        // spelling. Whatever it returns is handed to the service.
        svc.unset(PeopleValidatorRules.validateUnset("unset", normalized))
    }
}
