/*
 * Exposes the repository's payment-method stream as a Provider, passing its flow through, nullable
 * lists included.
 */
package app.payment

import kotlinx.coroutines.flow.Flow
import paymentdata.StreamRepository
import payments.PaymentMethod

class StreamRepositoryAdapter(
    private val repository: StreamRepository,
) : Provider {
    override fun invoke(): Flow<List<PaymentMethod>?> {
        return repository.stream()
    }
}
