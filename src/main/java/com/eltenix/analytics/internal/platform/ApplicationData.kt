package com.eltenix.analytics.internal.platform

/**
 * Static data about the host application and this SDK, built once by DeviceInfo.
 */
data class ApplicationData(
    val appVersion: String,
    val bundleId: String,
    val codeVersion: Long,
    val installSource: String,
    val sdkVersionName: String,
    val sdkVersionCode: Long,
    val platformEngine: String
)
