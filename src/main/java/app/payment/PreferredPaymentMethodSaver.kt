/*
 * Implements Selector by saving the chosen payment method as the preferred one in the repository;
 * nothing is returned.
 */
package app.payment

import paymentdata.PreferredPaymentMethodRepository
import payments.PaymentMethod

class PreferredPaymentMethodSaver(
    private val preferredPaymentMethodRepository: PreferredPaymentMethodRepository,
) : Selector {
    override fun select(paymentMethod: PaymentMethod) {
        preferredPaymentMethodRepository.save(paymentMethod)
    }
}
