package paymenttypes

/** A payment method type that a Stripe provider offers. */
enum class StripePaymentKind {
    CARD,
    SEPA_DEBIT,
}
