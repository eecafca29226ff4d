package paymenttypes

/** A payment method type that a LogPay provider offers. */
enum class ProviderPaymentKind {
    CARD,
    SEPA_DEBIT,
    PAYPAL,
}
