/*
 * Lists the fixed profile property keys, each paired with its lowercase string name.
 */
package people

enum class PeopleProperty(val stringValue: String) {
    Name("name"),
    Email("email"),
    Phone("phone"),
    Photo("photo"),
    Gender("gender"),
    Age("age"),
    Cheater("cheater");

    companion object
}
