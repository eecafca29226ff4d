package paymentsetup

/**
 * A screen to open for adding a payment method.
 */
sealed interface DestinationKind

/**
 * Adds a payment method of this kind to the user's existing LogPay account.
 */
data class PaymentOption(val kind: Kind) : DestinationKind {

    enum class Kind {
        CARD,
        SEPA_DEBIT,
        PAYPAL,
    }
}

/**
 * Adds a card, for a user without a LogPay account.
 */
class CardDestination : DestinationKind

/**
 * Adds a SEPA debit mandate, with Stripe or for a user without a LogPay account.
 */
class SepaDestination : DestinationKind

/**
 * Adds a PayPal account, for a user without a LogPay account.
 */
data object PaypalDestination : DestinationKind

/**
 * Adds a card with Stripe.
 */
data object StripeDestination : DestinationKind
