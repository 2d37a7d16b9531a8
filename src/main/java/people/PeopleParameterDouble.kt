/*
 * Wraps a mutable double profile value, written as a JSON number.
 */
package people

internal data class PeopleParameterDouble(var value: Double) : PeopleParameter()
