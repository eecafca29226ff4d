package app.payment

import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import message.ErrorMessage

/**
 * The result of renewing a ticketing voucher: the renewed voucher, no voucher, or a failure with
 * the message to show, if any.
 */
sealed class VoucherRenewalResult<out T> {

    data class VoucherRenewalFailure(val message: ErrorMessage?) : VoucherRenewalResult<Nothing>()

    data object VoucherRenewalEmpty : VoucherRenewalResult<Nothing>()

    data class VoucherRenewalSuccess<out T>(val response: T) : VoucherRenewalResult<T>()
}

/** A renewal purchase succeeds with the renewed voucher, or with no body when none was issued. */
internal fun PurchaseResult.toVoucherRenewalResult(): VoucherRenewalResult<ApiTicketingVoucherResponse> = when (this) {
    is PurchaseResult.Success -> (value as? ApiTicketingVoucherResponse)
        ?.let { VoucherRenewalResult.VoucherRenewalSuccess(it) }
        ?: VoucherRenewalResult.VoucherRenewalEmpty
    PurchaseResult.ConnectivityError -> VoucherRenewalResult.VoucherRenewalFailure(null)
    is PurchaseResult.UnknownError -> VoucherRenewalResult.VoucherRenewalFailure(message)
}
