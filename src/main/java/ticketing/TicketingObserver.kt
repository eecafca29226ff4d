package ticketing

import api.IokiService
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import results.VoucherResult

/**
 * Fetches ticketing vouchers from the backend.
 */
class TicketingObserver(private val iokiService: IokiService) {

    /** Emits the voucher with [code]; a failed call emits nothing. */
    fun fetchVoucher(code: String): Flow<ApiTicketingVoucherResponse> = flow {
        val result = iokiService.getTicketingVoucher(code)
        if (result is VoucherResult.Success) emit(result.value)
    }
}
