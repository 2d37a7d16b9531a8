/*
 * Wraps a mutable boolean profile value, written as JSON true or false.
 */
package people

internal data class PeopleParameterBoolean(var value: Boolean) : PeopleParameter()
