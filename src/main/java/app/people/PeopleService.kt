/*
 * Holds the optional people service and passes set and get requests to it after validation,
 * mapping keys that match a reserved people property case-insensitively onto that property's
 * spelling. The action classes call validateParameter and read service themselves; setValue,
 * setValueOrLog and getValue queue their work through QueueManager.runIncoming, so service is read
 * when the queued block runs, not when the call is made.
 */
package app.people

import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.validator.PeopleValidatorRules
import com.eltenix.analytics.internal.validator.Validator
import people.PeopleParameter
import people.PeopleProperty

internal class PeopleService {
    /**
     * Each reader copies it into a local svc first, so the null check and the later call see the
     * same instance.
     */
    var service: IPeopleService? = null

    /**
     * Maps the key to its reserved property spelling (checking the value type
     * for reserved properties), validates the value and drops keys that are
     * excluded for people events.
     */
    internal fun validateParameter(
        key: String,
        parameter: PeopleParameter,
        methodName: String,
    ): PeopleValidatorRules.ValidPeopleParameter? {
        var k = key
        // The first reserved property whose stringValue equals the key ignoring case wins; k then
        // takes that stringValue, so validation and exclusion see the reserved spelling.
        val property = PeopleProperty.entries.asSequence().firstOrNull {
            it.stringValue.equals(k, ignoreCase = true)
        }
        if (property != null) {
            k = property.stringValue
            if (!PeopleValidatorRules.validateReservedValueType(property, parameter)) {
                return null
            }
        }
        val validated = PeopleValidatorRules.validateSet(methodName, k, parameter)
        // Exclusion is checked on the normalized key after validation and yields null even when
        // validateSet accepted the value.
        if (Validator.isExcluded("pe", k)) {
            return null
        }
        return validated
    }

    /** Validates and stores the value; does nothing while no service is set. */
    fun setValue(key: String, value: PeopleParameter, methodName: String) {
        QueueManager.runIncoming {
            val svc = service
            if (svc != null) {
                // Unlike setValueOrLog, the key goes to validation as given, with no reserved-name
                // mapping or value-type check, and a missing service is not logged.
                val validated = PeopleValidatorRules.validateSet(methodName, key, value)
                if (validated != null) {
                    svc.setValue(validated.key, validated.peopleParameter)
                }
            }
        }
    }

    fun setValueOrLog(key: String, value: PeopleParameter, methodName: String) {
        QueueManager.runIncoming {
            val svc = service
            if (svc == null) {
                Core.analyticsProxy.logNotInitialized(methodName)
                return@runIncoming
            }
            var k = key
            val property = PeopleProperty.entries.asSequence().firstOrNull {
                it.stringValue.equals(k, ignoreCase = true)
            }
            if (property != null) {
                k = property.stringValue
                if (!PeopleValidatorRules.validateReservedValueType(property, value)) {
                    return@runIncoming
                }
            }
            val validated = PeopleValidatorRules.validateSet(methodName, k, value)
            if (validated != null) {
                svc.setValue(validated.key, validated.peopleParameter)
            }
        }
    }

    fun getValue(key: String, handler: (PeopleParameter?) -> Unit) {
        QueueManager.runIncoming {
            val svc = service
            if (svc == null) {
                handler(null)
                return@runIncoming
            }
            // Use the reserved property's spelling when the key matches one case-insensitively.
            var k = key
            val property = PeopleProperty.entries.asSequence().firstOrNull {
                it.stringValue.equals(k, ignoreCase = true)
            }
            if (property != null) k = property.stringValue
            // Rejected keys answer the handler with null, as a missing service does; accepted keys
            // pass the handler on to svc.getValue.
            val validKey = PeopleValidatorRules.validateKey("getValue", k)
            if (validKey != null) {
                svc.getValue(validKey, handler)
            } else {
                handler(null)
            }
        }
    }
}
