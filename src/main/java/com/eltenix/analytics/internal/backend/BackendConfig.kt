package com.eltenix.analytics.internal.backend

/**
 * What a configuration request gives: the configuration itself, or why there is none.
 */
sealed class BackendConfig

/** The answer could not be read as a configuration. */
object ConfigErr : BackendConfig()

/** The backend could not be reached or answered with an error. */
object ConfigNoConnection : BackendConfig()
