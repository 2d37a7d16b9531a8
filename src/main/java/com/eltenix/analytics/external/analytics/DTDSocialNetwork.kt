package com.eltenix.analytics.external.analytics

/**
 * A social network by its name, e.g. DTDSocialNetwork("facebook").
 */
data class DTDSocialNetwork(val value: String)
