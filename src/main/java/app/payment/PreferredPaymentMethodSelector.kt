/*
 * Chooses the preferred payment method from a collection by passing it and the fallback flag to
 * the repository; the result is null when nothing is chosen.
 */
package app.payment

import paymentdata.PreferredPaymentMethodRepository
import payments.PaymentMethod

class PreferredPaymentMethodSelector(
    private val preferredPaymentMethodRepository: PreferredPaymentMethodRepository
) : PaymentMethodSelector {

    override fun selectPreferredPaymentMethod(
        paymentMethods: Collection<PaymentMethod>,
        allowLastSelectedFallback: Boolean
    ): PaymentMethod? =
        preferredPaymentMethodRepository.select(paymentMethods, allowLastSelectedFallback)
}
