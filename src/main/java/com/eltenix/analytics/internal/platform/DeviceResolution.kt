package com.eltenix.analytics.internal.platform

/**
 * Display metrics; resolution is "<larger side>x<smaller side>" in pixels.
 */
data class DeviceResolution(
    val densityDpi: Int,
    val screenSizeInches: Double,
    val resolution: String
)
