/*
 * Wraps a mutable string profile value, written as a JSON string.
 */
package people

internal data class PeopleParameterString(var value: String) : PeopleParameter()
