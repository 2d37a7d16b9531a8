/*
 * Sealed root of typed profile values; PeopleEvent turns each subtype into JSON.
 */
package people

sealed class PeopleParameter
