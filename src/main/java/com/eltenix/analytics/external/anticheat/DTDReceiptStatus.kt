/*
 * Outcome of a receipt check, separating invalid receipts from failures.
 */
package com.eltenix.analytics.external.anticheat

enum class DTDReceiptStatus {
    ReceiptValid, ReceiptNotValid, ReceiptServerError, ReceiptInternalError
}
