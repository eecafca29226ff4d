package paymentdata

import api.IokiService
import api.logApiFailure
import api.parseApiError
import com.dormeria.lib.api.v1.models.ApiPaypalPaymentMethodRequest
import errors.OperationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import logging.Log
import logging.LogLevel
import payments.PaymentMethod
import result.ActionResult
import result.success
import results.VoucherResult

/**
 * The user's payment methods as stored by the backend, kept in memory and shared as a stream.
 * Each change made here reloads the list.
 */
class StreamRepository(
    private val iokiService: IokiService,
    private val scope: CoroutineScope,
) {

    private val paymentMethods = MutableStateFlow<List<PaymentMethod>?>(null)

    /**
     * Emits the current list and each reloaded one. A collector that finds no list loads it first;
     * when that load fails, the stream ends without a list.
     */
    fun stream(): Flow<List<PaymentMethod>?> = flow {
        if (paymentMethods.value != null || load()) emitAll(paymentMethods)
    }

    /**
     * Reloads the list in the background. A failed load is logged and keeps the previous list.
     */
    fun refresh(): Job = scope.launch { load() }

    /**
     * Removes the stored payment method with this id from the user's account. The list reloads
     * after the caller has the result, so a caller that changes its own list first is not overtaken.
     */
    suspend fun fetchDetails(paymentMethodId: String): ActionResult<Unit, OperationError> =
        when (val result = iokiService.deletePaymentMethod(paymentMethodId)) {
            is VoucherResult.Success -> {
                refresh()
                success(Unit)
            }
            is VoucherResult.Failure -> result.toLoggedError("Failed to remove payment method.")
        }

    /**
     * Stores the PayPal account of a Braintree nonce, with the device data (secure element)
     * collected for it, and returns it as a payment method.
     */
    suspend fun request(
        braintreeNonce: String,
        paypalSecureElement: String,
    ): ActionResult<PaymentMethod, OperationError> {
        val request = ApiPaypalPaymentMethodRequest(braintreeNonce, paypalSecureElement)
        return when (val result = iokiService.createPaypalPaymentMethod(request)) {
            is VoucherResult.Success -> {
                load()
                PaymentMethodMapper.fromResponse(result.value)
                    ?.let { success(it) }
                    ?: OperationError.Outcome.paymentMethodFailed()
            }
            is VoucherResult.Failure -> result.toLoggedError("Failed to create paypal payment method.")
        }
    }

    /** Loads the list; false when that failed. */
    private suspend fun load(): Boolean =
        when (val result = iokiService.getPaymentMethods()) {
            is VoucherResult.Success -> {
                paymentMethods.value = result.value.mapNotNull(PaymentMethodMapper::fromResponse)
                true
            }
            is VoucherResult.Failure -> {
                result.toLoggedError("Failed to load payment methods.")
                false
            }
        }

    /**
     * Logs the failure with the message and gives it as the failure of an operation.
     */
    private fun VoucherResult.Failure.toLoggedError(message: String): ActionResult<Nothing, OperationError> =
        when (this) {
            is VoucherResult.Failure.HttpFailure -> {
                this@StreamRepository.logApiFailure(this) { message }
                parseApiError()?.let { OperationError.Outcome.apiFailure(it) } ?: OperationError.unknown()
            }
            is VoucherResult.Failure.ConnectivityError -> {
                if (Log.isLoggable(LogLevel.WARN)) {
                    Log.warn(this@StreamRepository, message, throwable)
                }
                OperationError.Outcome.connectivityError()
            }
            is VoucherResult.Failure.UnknownError -> {
                if (Log.isLoggable(LogLevel.ERROR)) {
                    Log.error(this@StreamRepository, message, throwable)
                }
                OperationError.unknown()
            }
        }
}
