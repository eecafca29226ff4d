/*
 * Submits a booking payment. With no payment method, the booking is created directly. Otherwise
 * purchaseAction supplies a nonce for the method, and the booking runs inside its callback as an
 * RxJava Single that submit awaits. Each attempt goes through ConflictRetrier around a fetch of
 * the owner's version. A 409 from the booking call is thrown as ConflictRetrier.Conflict, and
 * other failures are logged and turned into OperationError outcomes.
 */
package app.payment

import kotlinx.coroutines.Dispatchers
import io.reactivex.rxjava3.core.Single as u_2
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.rx3.rxSingle
import errors.OperationError
import com.dormeria.lib.api.v1.models.ApiBookingRequest
import paymentdata.mapToPaypalPaymentType
import payments.PaymentMethod
import ra.ConflictRetrier
import api.IokiService
import results.VoucherResult
import api.foldVoucherResult as fold
import api.logApiFailure as logHttpError
import api.parseApiError
import result.ActionResult
import result.failure
import result.success
import logging.LogLevel
import logging.Log as Logger

internal class BookingPurchaser(
    private val purchaseAction: PurchaseAction,
    private val iokiService: IokiService
) : PaymentSubmitter {

    /**
     * On the null path the ActionResult from executeBooking is returned unchanged. On the payment
     * path the PurchaseResult is mapped back, and an UnknownError without a message becomes
     * unexpectedFailure.
     */
    override suspend fun submit(
        ownerId: String,
        currency: String,
        amount: Int,
        paymentMethod: PaymentMethod?
    ): ActionResult<*, *> {
        return when (paymentMethod) {
            null -> executeBooking(ownerId, amount, currency, paymentMethod = null, nonce = null)
            else -> {
                // purchaseAction passes the nonce to this lambda, which returns the booking as a
                // cold Single that runs only when subscribed.
                val purchase = purchaseAction.updateWith(paymentMethod) { nonce ->
                    launchBookingFlow(ownerId, amount, currency, paymentMethod, nonce)
                }
                when (val result = purchase.await()) {
                    is PurchaseResult.Success -> success(Unit)
                    PurchaseResult.ConnectivityError -> OperationError.Outcome.connectivityError()
                    is PurchaseResult.UnknownError -> result.message?.let { OperationError.failed(it) }
                        ?: OperationError.Outcome.unexpectedFailure()
                }
            }
        }
    }

    /**
     * The version fetch result decides the step. A failed fetch passes its OperationError through,
     * and a successful one builds the request and creates the booking.
     */
    private suspend fun executeBooking(
        ownerId: String,
        amount: Int,
        currency: String,
        paymentMethod: PaymentMethod?,
        nonce: String?
    ): ActionResult<*, *> = ConflictRetrier.retryOnConflict(
        { success(amount) },
        { iokiService.fetchVersion(ownerId) },
        { versionResult: ActionResult<*, *> ->
            when (versionResult) {
                is ActionResult.Failure -> failure(versionResult.error as OperationError)
                is ActionResult.Success -> {
                    // The version arrives untyped and is read as a Number, so a fetched 7L becomes
                    // 7 in the request.
                    val version = (versionResult.value as Number).toInt()
                    val request = buildBookingRequest(version, currency, paymentMethod, nonce)
                    createBooking(ownerId, request)
                }
            }
        },
        { OperationError.Outcome.unexpectedFailure() }
    )

    private fun buildBookingRequest(
        version: Int,
        currency: String,
        paymentMethod: PaymentMethod?,
        nonce: String?
    ): ApiBookingRequest = ApiBookingRequest(
        version,
        currency,
        paymentMethod?.mapToPaypalPaymentType(),
        nonce
    )

    /**
     * Adapts the suspending executeBooking to the Single that purchaseAction expects. Every
     * failure, connectivity included, becomes UnknownError with the OperationError message and an
     * empty list.
     */
    private fun launchBookingFlow(
        ownerId: String,
        amount: Int,
        currency: String,
        paymentMethod: PaymentMethod,
        nonce: String?
    ): u_2<PurchaseResult> =
        rxSingle(Dispatchers.Unconfined) {
            when (val result = executeBooking(ownerId, amount, currency, paymentMethod, nonce)) {
                is ActionResult.Success -> PurchaseResult.Success(Unit)
                is ActionResult.Failure -> PurchaseResult.UnknownError((result.error as OperationError).message, emptyList())
            }
        }

    /**
     * The first parameter carries the owner id, and fold routes the service result to the mapper
     * matching its outcome.
     */
    private suspend fun createBooking(
        request: String,
        apiRequest: ApiBookingRequest
    ): ActionResult<*, *> = iokiService.createBooking(request, apiRequest)
        .fold(
            ::toSuccess,
            ::mapHttpError,
            ::mapConnectivityError,
            ::mapUnknownError
        )

    private fun toSuccess(unit: Unit): ActionResult<*, *> =
        success(Unit)

    /**
     * For example, a 422 whose body parseApiError can read yields apiFailure, and an unreadable
     * body yields unexpectedFailure. Only a 409 skips the logging.
     */
    private fun mapHttpError(error: VoucherResult.Failure.HttpFailure): ActionResult<*, *> {
        // A conflict is handed back to ConflictRetrier, which refetches the version and retries
        if (error.code == 409) {
            throw ConflictRetrier.Conflict
        }
        logHttpError(error) { "Failed to create booking" }
        return error.parseApiError()?.let { OperationError.Outcome.apiFailure(it) }
            ?: OperationError.Outcome.unexpectedFailure()
    }

    private fun mapConnectivityError(error: VoucherResult.Failure.ConnectivityError): ActionResult<*, *> {
        // The level check only skips the warn call, and the returned outcome is the same either
        // way.
        if (Logger.isLoggable(LogLevel.WARN)) {
            Logger.warn(this, "Failed to create booking. Connectivity error", error.throwable)
        }
        return OperationError.Outcome.connectivityError()
    }

    private fun mapUnknownError(error: VoucherResult.Failure.UnknownError): ActionResult<*, *> {
        if (Logger.isLoggable(LogLevel.ERROR)) {
            Logger.error(this, "Failed to create booking", error.throwable)
        }
        return OperationError.Outcome.unexpectedFailure()
    }
}
