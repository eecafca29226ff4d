package app.payment

import kotlinx.coroutines.flow.Flow as g_2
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
