/*
 * Wraps a DTDGender; PeopleEvent writes that gender's inner value field to JSON.
 */
package people

import com.eltenix.analytics.external.people.DTDGender

internal data class PeopleParameterGender(var value: DTDGender) : PeopleParameter()
