package com.eltenix.analytics.internal.backend

/**
 * The identifiers a request carries in its headers; a fresh copy is made for each user.
 */
data class Identifiers(
    var deviceId: String,
    var previousDeviceId: String? = null,
    var userId: String? = null,
    var previousUserId: String? = null,
    var eltenixId: Long? = null,
    var crossPlatformEltenixId: Long? = null,
    var eltenixIdTimestamp: Long? = null
)
