package backend.identification

import com.eltenix.analytics.internal.backend.BackendConfig

/**
 * Reads the backend's answers
 */
interface IdentificationSource {

    /**
     * Reads an identification answer from [message]
     */
    fun identify(message: String): IdentificationResult

    /**
     * Reads a [BackendConfig] from [message]
     */
    fun loadConfig(message: String): BackendConfig
}
