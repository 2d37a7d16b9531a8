/*
 * Wraps a mutable long profile value, written as a JSON number.
 */
package people

internal data class PeopleParameterLong(var value: Long) : PeopleParameter()
