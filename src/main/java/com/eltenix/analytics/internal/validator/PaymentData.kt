package com.eltenix.analytics.internal.validator

/**
 * A real-currency or subscription payment that passed validation.
 */
data class PaymentData(
    val orderId: String,
    val price: Double,
    val productId: String,
    val currencyCode: String
)
