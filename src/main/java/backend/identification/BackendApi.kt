package backend.identification

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import messaging.push.MessagingConfig

interface BackendApi {
    fun identify(appId: String, message: BackendMessage): IdentificationResult

    fun verifyAnticheat(appId: String, message: BackendMessage): DTDVerifyResponse

    /**
     * Every call takes a BackendMessage. sendReport also needs the report's UUID and yields only Approved or
     * Denied.
     */
    fun sendReport(appId: String, message: BackendMessage, reportUuid: String): Verdict

    fun fetchMessagingConfig(appId: String, message: BackendMessage): MessagingConfig

    fun fetchConfig(appId: String, message: BackendMessage): BackendConfig
}
