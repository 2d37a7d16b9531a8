package backend.identification

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import messaging.push.MessagingConfig

interface BackendApi {
    fun identify(urlBase: String, message: BackendMessage): IdentificationResult

    fun verifyAnticheat(url: String, message: BackendMessage): DTDVerifyResponse

    /**
     * Every call takes a BackendMessage. Verify also needs a token and yields only Approved or
     * Denied.
     */
    fun verify(urlBase: String, message: BackendMessage, token: String): Verdict

    fun fetchStatus(urlBase: String, message: BackendMessage): MessagingConfig

    fun fetchConfig(url: String, message: BackendMessage): BackendConfig
}
