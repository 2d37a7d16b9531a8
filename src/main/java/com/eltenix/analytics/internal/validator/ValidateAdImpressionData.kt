/*
 * Holds one ad impression's network, revenue and optional source, placement and unit.
 */
package com.eltenix.analytics.internal.validator

data class ValidateAdImpressionData(
    val network: String,
    val revenue: Double,
    val source: String?,
    val placement: String?,
    val unit: String?
)
