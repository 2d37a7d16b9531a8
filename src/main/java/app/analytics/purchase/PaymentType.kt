/*
 * Two kinds of payment: real currency or subscription.
 */
package app.analytics.purchase

enum class PaymentType {
    RealCurrencyPayment, SubscriptionPayment
}
