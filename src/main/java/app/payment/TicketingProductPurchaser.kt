package app.payment

import message.ErrorMessage
import payments.PaymentMethod

/**
 * Buys a ticketing product for a ride with the chosen options and extras.
 */
interface TicketingProductPurchaser {

    suspend fun purchaseTicketingProduct(
        rideId: String,
        productId: String,
        options: Map<String, Any>,
        extras: Map<String, Any>,
        paymentMethod: PaymentMethod,
    ): Result

    sealed class Result {

        /** The voucher code of the bought ticket, if the backend issued one yet. */
        data class Success(val voucher: String?) : Result()

        data class Error(val message: ErrorMessage) : Result()
    }
}
