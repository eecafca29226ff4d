package app.payment

import Ai.f0_2
import Lh.u_2
import ab.OperationError
import com.dormeria.lib.api.v1.models.ApiBookingRequest
import hc.mapToPaypalPaymentType
import ic.PaymentMethod
import ra.ConflictRetrier
import ra.IokiService
import ra.VoucherResult
import ra.fold
import ra.logHttpError
import ra.parseApiError
import vb.LogLevel
import vb.Logger

internal class BookingPurchaser(
    private val purchaseAction: PurchaseAction,
    private val iokiService: IokiService
) : PaymentSubmitter {

    override suspend fun submit(
        ownerId: String,
        currency: String,
        amount: Int,
        paymentMethod: PaymentMethod?
    ): Kd.a_2 {
        return when (paymentMethod) {
            // Without a payment method the booking is created directly, with no purchase flow and
            // no nonce.
            null -> executeBooking(ownerId, amount, currency, paymentMethod = null, nonce = null)
            else -> {
                // With a payment method, the purchase action supplies the nonce that is sent with
                // the booking request.
                val purchase = purchaseAction.updateWith(paymentMethod) { nonce ->
                    launchBookingFlow(ownerId, amount, currency, paymentMethod, nonce)
                }
                when (val result = Ii.c_2.b(purchase)) {
                    is PurchaseResult.Success -> Kd.b_2.e(Unit)
                    // A failure that carries no API error is reported as an unexpected failure.
                    PurchaseResult.ConnectivityError -> OperationError.Outcome.connectivityError()
                    is PurchaseResult.Failure -> result.apiError?.let { OperationError.Outcome.apiFailure(it) }
                        ?: OperationError.Outcome.unexpectedFailure()
                }
            }
        }
    }

    /**
     * Fetches the owner's current version and books with it. A 409 thrown from mapHttpError makes
     * ConflictRetrier fetch the version again and retry.
     */
    private suspend fun executeBooking(
        ownerId: String,
        amount: Int,
        currency: String,
        paymentMethod: PaymentMethod?,
        nonce: String?
    ): Kd.a_2 = ConflictRetrier.retryOnConflict(
        { Kd.b_2.e(amount) },
        { iokiService.fetchVersion(ownerId) },
        { versionResult: Kd.a_2 ->
            when (versionResult) {
                is Kd.a_2.b_2 -> Kd.b_2.d(versionResult.a() as OperationError)
                is Kd.a_2.c_2 -> {
                    // The fetched version goes into the request, so a stale version is rejected
                    // with 409.
                    val version = (versionResult.a() as Number).toInt()
                    val request = buildBookingRequest(version, currency, paymentMethod, nonce)
                    createBooking(ownerId, request)
                }
            }
        },
        { OperationError.Outcome.unexpectedFailure() }
    )

    /**
     * A null payment method leaves the payment type null.
     */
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

    private fun launchBookingFlow(
        ownerId: String,
        amount: Int,
        currency: String,
        paymentMethod: PaymentMethod,
        nonce: String?
    ): u_2<PurchaseResult> =
        Ii.r_2.b(f0_2.d()) {
            when (val result = executeBooking(ownerId, amount, currency, paymentMethod, nonce)) {
                is Kd.a_2.c_2 -> PurchaseResult.Success(Unit)
                is Kd.a_2.b_2 -> PurchaseResult.Failure((result.a() as OperationError).apiError, emptyList())
            }
        }

    /**
     * The first parameter receives the owner id, despite its name.
     */
    private suspend fun createBooking(
        request: String,
        apiRequest: ApiBookingRequest
    ): Kd.a_2 = iokiService.createBooking(request, apiRequest)
        .fold(
            ::toSuccess,
            ::mapHttpError,
            ::mapConnectivityError,
            ::mapUnknownError
        )

    private fun toSuccess(unit: Unit): Kd.a_2 =
        Kd.b_2.e(Unit)

    private fun mapHttpError(error: VoucherResult.Failure.HttpError): Kd.a_2 {
        // A conflict is handed back to ConflictRetrier, which refetches the version and retries
        if (error.code == 409) {
            throw ConflictRetrier.Conflict
        }
        // Conflicts never reach this point, so only other HTTP errors are logged.
        logHttpError(error) { "Failed to create booking" }
        return error.parseApiError()?.let { OperationError.Outcome.apiFailure(it) }
            ?: OperationError.Outcome.unexpectedFailure()
    }

    private fun mapConnectivityError(error: VoucherResult.Failure.ConnectivityError): Kd.a_2 {
        if (Logger.isLoggable(LogLevel.WARN)) {
            Logger.warn(this, "Failed to create booking. Connectivity error", error.throwable)
        }
        return OperationError.Outcome.connectivityError()
    }

    private fun mapUnknownError(error: VoucherResult.Failure.UnknownError): Kd.a_2 {
        if (Logger.isLoggable(LogLevel.ERROR)) {
            Logger.error(this, "Failed to create booking", error.throwable)
        }
        return OperationError.Outcome.unexpectedFailure()
    }
}
