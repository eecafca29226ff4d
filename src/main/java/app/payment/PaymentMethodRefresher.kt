/*
 * Asks the payment-method stream repository to refresh each time it is invoked.
 */
package app.payment

import paymentdata.StreamRepository

class PaymentMethodRefresher(
    private val repository: StreamRepository
) : Action {

    override fun invoke() {
        repository.refresh()
    }
}
