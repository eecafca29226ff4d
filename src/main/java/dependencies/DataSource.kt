package dependencies

import kotlinx.coroutines.flow.Flow
import payments.PaymentMethod

/**
 * Where a screen gets the user's payment methods from.
 */
fun interface DataSource {

    fun paymentMethods(): Flow<List<PaymentMethod>>
}
