package com.eltenix.analytics.external.analytics

/**
 * The values match ResourceType's codes.
 */
enum class DTDAccrualType(val value: Long) {
    Earned(0), Bought(1)
}

fun getAccrualType(value: Long): DTDAccrualType = DTDAccrualType.values().first { it.value == value }
