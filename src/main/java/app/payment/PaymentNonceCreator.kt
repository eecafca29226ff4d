package app.payment

import Ai.f0_2
import paymentdata.StreamRepository

internal class PaymentNonceCreator(
    private val repository: StreamRepository
) : RequestSender {

    /**
     * The Braintree nonce and the PayPal secure element are passed to the repository unchanged.
     */
    override fun request(braintreeNonce: String, paypalSecureElement: String) = Ii.r_2.b(f0_2.d()) {
        repository.request(braintreeNonce, paypalSecureElement)
    }
}
