package backend.identification

import com.eltenix.analytics.internal.backend.BackendConfig

/**
 * Identification source callback
 */
interface IdentificationSource {

    /**
     * Request for identification based on [message]
     */
    fun identify(message: String): IdentificationResult

    /**
     * Request for [BackendConfig] based on [message]
     */
    fun loadConfig(message: String): BackendConfig
}
