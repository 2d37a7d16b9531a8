package com.eltenix.analytics.internal.platform

/**
 * Device values that do not change while the app runs. Values that cannot be read are "".
 */
data class DeviceConstants(
    val androidId: String,
    val carrierName: String,
    val firmware: String,
    val instanceId: String,
    val imei: String,
    val isRooted: Boolean,
    val language: String,
    val macAddress: String,
    val manufacturer: String,
    val model: String,
    val mnc: String,
    val odin: String,
    val osPlatform: String,
    val serial: String,
    val timeZoneOffset: Int,
    val userAgent: String
)
