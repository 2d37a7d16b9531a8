/*
 * Singleton IdentificationResult case with no fields, so checks match by type alone.
 */
package backend.identification

object Completed : IdentificationResult()
