package com.eltenix.analytics.internal.validator

/**
 * A social-network post that passed validation: the network's name and the post's reason.
 */
data class SocialNetworkPostData(val name: String, val reason: String)
