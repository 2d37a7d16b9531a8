package backend.identification

import com.eltenix.analytics.internal.backend.Identifiers

/**
 * Proxy class to get message along with its identifiers
 */
data class BackendMessage(val data: String, val identifiers: Identifiers)
