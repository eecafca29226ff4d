/*
 * Builds a request for the failed payments from the amount, the item ids and the payment method in
 * its backend form, then sends it through the service. A success whose body carries a client
 * secret becomes RequiresAuthentication with that secret. A success without one becomes Succeeded.
 * A failure is logged as a warning when that level is loggable, and becomes Failed.
 */
package moneyactions

import api.IokiService
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsPurchaseRequest
import logging.Log
import logging.LogLevel
import paymentdata.toApiPaymentMethodRequest
import payments.PaymentMethod
import result.ActionResult

/** Pays the amount owed for failed payments with a payment method. */
class PayOutstandingMoneyAction(private val iokiService: IokiService) {

    sealed class Result {
        data object Failed : Result()
        data object Succeeded : Result()

        /** The payment waits for the user to authenticate it with the provider. */
        data class RequiresAuthentication(val authentication: String) : Result()
    }

    suspend fun execute(amount: Int, itemIds: List<String>, paymentMethod: PaymentMethod): Result {
        val request = ApiFailedPaymentsPurchaseRequest(amount, itemIds, paymentMethod.toApiPaymentMethodRequest())
        // The success value is unwrapped twice to reach the response body that holds the client
        // secret.
        return when (val result = iokiService.purchaseFailedPayments(request)) {
            is ActionResult.Success ->
                result.value.value.clientSecret?.let { Result.RequiresAuthentication(it) } ?: Result.Succeeded
            is ActionResult.Failure -> {
                if (Log.isLoggable(LogLevel.WARN)) {
                    Log.warn(this, "Failed to pay failed payments: ${result.error}", null)
                }
                Result.Failed
            }
        }
    }
}
