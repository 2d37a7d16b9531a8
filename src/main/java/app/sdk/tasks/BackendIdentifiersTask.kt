/*
 * Captures a user id, the previous user id, identifiers and an attempt count, then forwards them
 * to ConfigService.getBackendIdentifiers when invoked. Being a () -> Unit, an instance can be
 * passed wherever a no-argument lambda is expected.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.services.ConfigService

class BackendIdentifiersTask(
    private val configService: ConfigService,
    private val userId: Long,
    private val previousUserId: String,
    private val ids: Identifiers,
    private val attempt: Long
) : () -> Unit {
    override fun invoke() {
        configService.getBackendIdentifiers(
            userId,
            previousUserId,
            ids,
            attempt
        )
    }
}
