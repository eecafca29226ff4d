package paymentdata

import app.payment.PaymentMethodSelector
import payments.PaymentMethod

/**
 * The user's saved payment choice, as screens read it.
 */
class PaymentData(private val paymentMethodSelector: PaymentMethodSelector) {

    fun preferredPaymentMethod(paymentMethods: List<PaymentMethod>): PaymentMethod? =
        paymentMethodSelector(paymentMethods)
}

/**
 * Gives the payment data to the components that show it.
 */
interface PaymentDataComponent {

    fun paymentData(): PaymentData
}
