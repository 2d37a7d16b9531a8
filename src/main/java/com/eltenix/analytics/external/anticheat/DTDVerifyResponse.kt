/*
 * Pairs a receipt status with a verification result text that may be null.
 */
package com.eltenix.analytics.external.anticheat

data class DTDVerifyResponse(val receiptStatus: DTDReceiptStatus, val verificationResult: String?)
