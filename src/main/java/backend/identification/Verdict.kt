package backend.identification

/**
 * Outcome of sendReport; sealed, so a when over Approved and Denied needs no else.
 */
sealed class Verdict {
    object Approved : Verdict()
    object Denied : Verdict()
}
