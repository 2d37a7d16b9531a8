/*
 * Data-free IdentificationResult case; as an object, all uses share one instance.
 */
package backend.identification

object Pending : IdentificationResult()
