package app.payment

import data.PreferredPaymentMethodRepository
import model.PaymentMethod

class PreferredPaymentMethodSelector(
    private val preferredPaymentMethodRepository: PreferredPaymentMethodRepository
) : PaymentMethodSelector {

    /**
     * Delegates entirely to the repository. The result may be null, and allowLastSelectedFallback
     * is passed through unchanged.
     */
    override fun selectPreferredPaymentMethod(
        paymentMethods: Collection<PaymentMethod>,
        allowLastSelectedFallback: Boolean
    ): PaymentMethod? =
        preferredPaymentMethodRepository.select(paymentMethods, allowLastSelectedFallback)
}
