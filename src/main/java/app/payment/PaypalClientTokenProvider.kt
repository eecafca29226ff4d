/*
 * Loads a PayPal client token from the service and folds the four result kinds into an
 * ActionResult. Success yields the token. Each failure yields an OperationError outcome and is
 * logged first.
 */
package app.payment

import result.ActionResult
import result.ResultFactory
import errors.OperationError
import logging.Log as Logger
import logging.LogLevel
import api.IokiService
import api.errorMessageOf
import api.foldVoucherResult
import api.logApiFailure

class PaypalClientTokenProvider(private val iokiService: IokiService) : Loader {

    /**
     * An API failure uses the server's error message when errorMessageOf finds one and otherwise
     * falls back to the generic client-token failure.
     */
    override suspend fun load(): ActionResult<String, OperationError> =
        iokiService.fetchClientToken()
            .foldVoucherResult(
                onSuccess = { ResultFactory.success(it.a()) },
                onApiFailure = { result ->
                    logApiFailure(result) { "Failed to create paypal client token" }

                    errorMessageOf(result)
                        ?.let(OperationError.Outcome::withMessage)
                        ?: OperationError.Outcome.clientTokenFailed()
                },
                onPaymentMethodFailure = { result ->
                    val exception = result.exception
                    if (Logger.isLoggable(LogLevel.WARN)) {
                        Logger.warn(this, "Failed to create paypal payment method.", exception)
                    }
                    OperationError.Outcome.paymentMethodFailed()
                },
                onClientTokenFailure = { result ->
                    val exception = result.exception
                    if (Logger.isLoggable(LogLevel.ERROR)) {
                        Logger.error(this, "Failed to create paypal client token", exception)
                    }
                    OperationError.Outcome.clientTokenFailed()
                }
            )
}
