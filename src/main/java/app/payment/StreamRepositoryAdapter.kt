package app.payment

import Di.g_2
import paymentdata.StreamRepository
import payments.PaymentMethod

class StreamRepositoryAdapter(
    private val repository: StreamRepository,
) : Provider {
    /**
     * Returns the repository stream unchanged, including any null values.
     */
    override fun invoke(): g_2<List<PaymentMethod>?> {
        return repository.stream()
    }
}
