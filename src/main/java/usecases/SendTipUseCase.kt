/*
 * Wraps the tip-options call in an ActionResult and turns service failures into operation errors.
 */
package usecases

import api.IokiService
import com.dormeria.lib.api.v1.models.ApiTipOptionsResponse
import errors.OperationError
import result.ActionResult
import result.success
import results.VoucherResult

/** Loads the tip options that the tipping dialog offers. */
class SendTipUseCase(private val iokiService: IokiService) {

    /**
     * The connectivity failure is matched before the general Failure branch, so only the other
     * failures become unknown errors.
     */
    suspend fun send(): ActionResult<ApiTipOptionsResponse, OperationError> =
        when (val result = iokiService.getTipOptions()) {
            is VoucherResult.Success -> success(result.value)
            is VoucherResult.Failure.ConnectivityError -> OperationError.Outcome.connectivityError()
            is VoucherResult.Failure -> OperationError.unknown()
        }
}
