/*
 * Holds up to three optional server-given identifiers as an IdentificationResult, and prints only
 * the ones that are set.
 */
package backend.identification

/**
 * Successful identification result with identifiers provided by server
 */
data class EltenixIdentifiers(
    val eltenixId: Long? = null,
    val crossPlatformEltenixId: Long? = null,
    val eltenixIdTimestamp: Long? = null
) : IdentificationResult() {
    override fun toString(): String {
        return with(StringBuffer()) {
            if (eltenixId != null)
                append("\teltenixId: $eltenixId\n")
            if (crossPlatformEltenixId != null)
                append("\tcrossPlatformEltenixId: $crossPlatformEltenixId\n")
            if (eltenixIdTimestamp != null)
                append("\teltenixIdTimestamp: $eltenixIdTimestamp\n")
            // The inner toString() binds to the StringBuffer receiver, so it does not recurse; all
            // three null gives "Empty failed", while eltenixId 5 alone gives "\teltenixId: 5\n".
            if (this.isEmpty()) "Empty failed" else toString()
        }
    }
}
