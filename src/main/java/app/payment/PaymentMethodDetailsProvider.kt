/*
 * Fetches the details for one payment method id from the stream repository.
 */
package app.payment

import paymentdata.StreamRepository

class PaymentMethodDetailsProvider(private val repository: StreamRepository) : NameFetcher {

    override suspend fun invoke(paymentMethodId: String) =
        repository.fetchDetails(paymentMethodId)
}
