package app.payment

import payments.PaymentMethod

/**
 * Picks the payment method to preselect among the ones offered.
 */
interface PaymentMethodSelector {

    fun selectPreferredPaymentMethod(
        paymentMethods: Collection<PaymentMethod>,
        allowLastSelectedFallback: Boolean,
    ): PaymentMethod?

    /** The preferred method, or else the most recently selected one that is offered. */
    operator fun invoke(paymentMethods: List<PaymentMethod>): PaymentMethod? =
        selectPreferredPaymentMethod(paymentMethods, allowLastSelectedFallback = true)
}
