/*
 * Core.initialize passes logLevel to the Logger; it defaults to Info.
 */
package com.eltenix.analytics.external.analytics

import com.eltenix.analytics.external.DTDLogLevel

/**
 * Settings applied by DTDAnalytics.initialize.
 */
class DTDAnalyticsConfiguration {
    var logLevel: DTDLogLevel = DTDLogLevel.Info
}
