package backend.identification

/**
 * Failed identification (server returned error code)
 */
data class IdentificationErrorWithResponse(val response: Int, val message: String?) : IdentificationResult()
