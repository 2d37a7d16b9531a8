package backend.identification

/**
 * What an identification request gives.
 */
sealed class IdentificationResult
