/*
 * Marks an empty profile value; PeopleEvent writes JSON null whatever value holds.
 */
package people

internal data class PeopleParameterEmpty(var value: Any? = null) : PeopleParameter()
