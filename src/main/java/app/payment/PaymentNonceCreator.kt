/*
 * Exposes the repository's suspending request as an RxJava Single through rxSingle on Unconfined,
 * so each subscription runs it again.
 */
package app.payment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.rxSingle
import paymentdata.StreamRepository

internal class PaymentNonceCreator(
    private val repository: StreamRepository
) : RequestSender {

    override fun request(braintreeNonce: String, paypalSecureElement: String) = rxSingle(Dispatchers.Unconfined) {
        repository.request(braintreeNonce, paypalSecureElement)
    }
}
