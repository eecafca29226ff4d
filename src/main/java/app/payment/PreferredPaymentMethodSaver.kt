package app.payment

import paymentdata.PreferredPaymentMethodRepository
import paymentmodel.PaymentMethod

class PreferredPaymentMethodSaver(
    private val preferredPaymentMethodRepository: PreferredPaymentMethodRepository,
) : Selector {
    /**
     * Selecting a method only persists it as preferred; nothing is checked here.
     */
    override fun select(paymentMethod: PaymentMethod) {
        preferredPaymentMethodRepository.save(paymentMethod)
    }
}
