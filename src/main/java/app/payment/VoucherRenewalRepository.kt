/*
 * Renews a ticketing voucher and maps the outcome to an ActionResult. fetchWithType hands
 * purchaseAction.updateWith a builder that receives a token. The builder wraps the suspend
 * renewVoucher call in an Rx Single. The resulting Single is awaited, converted to a
 * VoucherRenewalResult, and each case becomes a failure, empty or success result.
 */
package app.payment

import kotlinx.coroutines.rx3.await
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.rxSingle
import com.dormeria.lib.api.v1.models.ApiRenewTicketingVoucherRequest
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import errors.OperationError
import paymentdata.PaymentMethodMapper
import payments.PaymentMethod
import result.ActionResult
import result.success
import api.IokiService

class VoucherRenewalRepository(
    private val purchaseAction: ItemUpdater,
    private val iokiService: IokiService,
) : TypedFetcher {

    private fun requestVoucherRenewal(
        paymentMethod: PaymentMethod,
        voucherId: String,
        token: String?,
    ): Single<PurchaseResult> {
        val apiRenewTicketingVoucherRequest = ApiRenewTicketingVoucherRequest(
            PaymentMethodMapper.map(paymentMethod),
            token,
        )
        // rxSingle turns the suspend service call into the Single that updateWith works with;
        // Unconfined starts it on the subscribing thread without dispatching.
        return rxSingle(Dispatchers.Unconfined) {
            iokiService.renewVoucher(voucherId, apiRenewTicketingVoucherRequest).toRidePurchaseResult()
        }
    }

    /**
     * id is used as the voucher id and type as the payment method in the renewal request.
     */
    override suspend fun fetchWithType(id: String, type: PaymentMethod): ActionResult<Any?, OperationError> {
        val renewResult = purchaseAction.updateWith(type) { token ->
            requestVoucherRenewal(type, id, token)
        }.await().toVoucherRenewalResult()

        return when (renewResult) {
            is VoucherRenewalResult.VoucherRenewalFailure -> renewResult.message?.let {
                OperationError.failed(it)
            } ?: OperationError.unknown()

            VoucherRenewalResult.VoucherRenewalEmpty -> OperationError.none()
            is VoucherRenewalResult.VoucherRenewalSuccess -> success(
                renewResult.response.voucher,
            )
        }
    }
}
