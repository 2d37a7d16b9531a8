/*
 * Result case holding a single retryAfter value; as a data class, equality compares that value.
 */
package backend.identification

data class IdentificationRetry(val retryAfter: Long) : IdentificationResult()
