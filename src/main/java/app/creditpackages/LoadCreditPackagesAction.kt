/*
 * Turns the service's credit-package result into an ActionResult: the package list on success, and
 * otherwise an Error whose message depends on the kind of failure.
 */
package app.creditpackages

import api.IokiService
import api.errorMessageOf
import app.resources.CommonStrings
import com.dormeria.lib.api.v1.models.ApiOfferedCreditPackage
import message.ErrorMessage
import result.ActionResult
import result.failure
import result.success
import results.VoucherResult
import javax.inject.Inject

/** Loads the credit packages on offer. */
class LoadCreditPackagesAction @Inject constructor(private val iokiService: IokiService) {

    /**
     * Callers get only the message, not the kind of failure.
     */
    data class Error(val errorMessage: ErrorMessage)

    /**
     * The when has no else branch, so a new VoucherResult case stops this from compiling until it
     * is mapped. An HTTP failure uses errorMessageOf's message and falls back to the unknown-error
     * text when that is null.
     */
    suspend fun execute(): ActionResult<List<ApiOfferedCreditPackage>, Error> =
        when (val result = iokiService.getCreditPackages()) {
            is VoucherResult.Success -> success(result.value)
            is VoucherResult.Failure.ConnectivityError -> failure(Error(ErrorMessage.fromResource(CommonStrings.connectivityError)))
            is VoucherResult.Failure.HttpFailure ->
                failure(Error(errorMessageOf(result) ?: ErrorMessage.fromResource(CommonStrings.unknownError)))
            is VoucherResult.Failure.UnknownError -> failure(Error(ErrorMessage.fromResource(CommonStrings.unknownError)))
        }
}
