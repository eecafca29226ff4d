/*
 * Runs a purchase callback and, for a PaypalEntity payment method, first fetches a secure source
 * string to pass into it; every other method gets null. The fetch runs in a coroutine bridged into
 * an RxJava Single. Fetch failures become ConnectivityError or UnknownError results. Any error the
 * returned Single emits is turned into an UnknownError by onPurchaseError.
 */
package app.payment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.await
import io.reactivex.rxjava3.core.Single as u_2
import kotlinx.coroutines.rx3.rxSingle
import result.ActionResult
import payments.PaymentMethod
import errors.OperationError
import logging.Log
import logging.LogLevel
import app.payment.PurchaseResult as PaypalPurchaseResult

class PayPalPurchaser(
    private val getPaypalSecureElementAction: GetPaypalSecureElementAction
) : AddPaymentMethodAdapterWithAuthorization {

    /**
     * This is the fallback for errors emitted by either branch of updateWith. The throwable is
     * only logged, so the result always carries a null message and an empty list.
     */
    private fun onPurchaseError(throwable: Throwable): PaypalPurchaseResult {
        if (Log.isLoggable(LogLevel.ERROR)) {
            Log.error(this, "Failed to perform purchase", throwable)
        }
        return PaypalPurchaseResult.UnknownError(null, emptyList())
    }

    /**
     * The caller's purchase Single runs only after the secure source fetch succeeds. Its outcome
     * is awaited, so an error it emits is thrown here and reaches onErrorReturn in updateWith.
     */
    private suspend fun performPurchase(purchase: (secureSource: String?) -> u_2<PaypalPurchaseResult>): PaypalPurchaseResult {
        return when (val result = getPaypalSecureElementAction()) {
            is ActionResult.Success -> {
                val secureSource = result.value
                purchase(secureSource).await()
            }
            is ActionResult.Failure -> {
                // Connectivity becomes ConnectivityError and is logged at WARN. Failure and
                // UnitOutcome become UnknownError carrying the error's message and are logged at
                // ERROR.
                when (val error = result.error) {
                    is OperationError.Failure,
                    OperationError.UnitOutcome -> {
                        if (Log.isLoggable(LogLevel.ERROR)) {
                            Log.error(error, "Failed to perform PayPal purchase", null)
                        }
                        PaypalPurchaseResult.UnknownError(error.message, emptyList())
                    }
                    OperationError.Connectivity -> {
                        if (Log.isLoggable(LogLevel.WARN)) {
                            Log.warn(error, "Failed to perform PayPal purchase. Connectivity error", null)
                        }
                        PaypalPurchaseResult.ConnectivityError
                    }
                }
            }
        }
    }

    override fun updateWith(
        paymentMethod: PaymentMethod,
        purchase: (secureSource: String?) -> u_2<PaypalPurchaseResult>
    ): u_2<PaypalPurchaseResult> {
        return when (paymentMethod) {
            is PaymentMethod.PaypalEntity -> {
                // With Unconfined, the coroutine starts on the thread that subscribes to the
                // Single.
                rxSingle(Dispatchers.Unconfined) { performPurchase(purchase) }
            }
            else -> purchase(null)
        }.onErrorReturn(::onPurchaseError)
    }
}
