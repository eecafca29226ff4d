package payments

import java.time.YearMonth

/**
 * A payment method of the user, as offered for a purchase.
 */
sealed class PaymentMethod {

    /**
     * The kind of the method, matched against the kinds a provider allows for an item type.
     */
    abstract val type: PaymentMethodKind

    /**
     * A method without a payment service provider (cash, service credits, payment in the vehicle),
     * shown with its own text.
     */
    data class WalletMethod(val text: String, override val type: PaymentMethodKind) : PaymentMethod()

    /**
     * A PayPal account already stored for the user.
     */
    data class PaypalEntity(val id: String, val name: String) : PaymentMethod() {
        override val type get() = PaymentMethodKind.PAYPAL

        /** The text shown for the account. */
        val text: String get() = name
    }

    /**
     * Google Pay, which pays with a card.
     */
    data object GooglePayMethod : PaymentMethod() {
        override val type get() = PaymentMethodKind.CARD
    }

    data object SepaMethod : PaymentMethod() {
        override val type get() = PaymentMethodKind.SEPA_DEBIT
    }

    /**
     * PayPal without a stored account; the purchase obtains a nonce first.
     */
    data object PaypalMethod : PaymentMethod() {
        override val type get() = PaymentMethodKind.PAYPAL
    }

    /**
     * A stored card; the description reads like "(Visa*4242)".
     */
    data class CreditCardMethod(
        val id: String,
        val description: String,
        val expiry: YearMonth,
    ) : PaymentMethod() {
        override val type get() = PaymentMethodKind.CARD
    }

    enum class PaymentMethodKind {
        CASH,
        CARD,
        SEPA_DEBIT,
        PAYPAL,
        SERVICE_CREDITS,
        IN_VEHICLE,
    }
}
