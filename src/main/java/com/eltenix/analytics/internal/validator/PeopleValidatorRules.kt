package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.logger.Logger
import people.PeopleParameter
import people.PeopleParameterBoolean
import people.PeopleParameterDouble
import people.PeopleParameterGender
import people.PeopleParameterLong
import people.PeopleParameterString
import people.PeopleProperty

/**
 * Validation of the people (user card) calls. A failed check logs why and yields null.
 */
object PeopleValidatorRules {
    data class ValidPeopleParameter(val key: String, val peopleParameter: PeopleParameter)

    /** The key must not be empty, and a Double value must be finite. */
    fun validateSet(methodName: String, key: String, parameter: PeopleParameter): ValidPeopleParameter? {
        val validKey = validateKey(methodName, key) ?: return null
        if (parameter is PeopleParameterDouble &&
            !Validator.inInterval(methodName, "The [$key] value", parameter.value, -Double.MAX_VALUE, Double.MAX_VALUE)
        ) {
            return null
        }
        return ValidPeopleParameter(validKey, parameter)
    }

    fun validateKey(methodName: String, key: String): String? =
        if (Validator.notNullOrEmpty(methodName, "The key argument", key)) key else null

    /** Keeps the valid keys; the result may be empty. */
    fun validateUnset(methodName: String, keys: List<String>): List<String> =
        keys.filter { validateKey(methodName, it) != null }

    /**
     * Reserved properties take one value type each: Name, Email, Phone and Photo a string, Gender
     * a gender, Age a Long and Cheater a Boolean.
     */
    fun validateReservedValueType(property: PeopleProperty, parameter: PeopleParameter): Boolean {
        val valid = when (property) {
            PeopleProperty.Name,
            PeopleProperty.Email,
            PeopleProperty.Phone,
            PeopleProperty.Photo -> parameter is PeopleParameterString
            PeopleProperty.Gender -> parameter is PeopleParameterGender
            PeopleProperty.Age -> parameter is PeopleParameterLong
            PeopleProperty.Cheater -> parameter is PeopleParameterBoolean
        }
        if (!valid) {
            Logger.error("The [${property.stringValue}] property does not accept a value of this type: $parameter", null)
        }
        return valid
    }
}
