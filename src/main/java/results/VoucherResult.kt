package results

import com.dormeria.lib.api.v1.models.ApiError

/**
 * The result of a backend call: the response body, or how the call failed.
 */
sealed class VoucherResult<out T> {

    data class Success<out T>(val value: T) : VoucherResult<T>()

    sealed class Failure : VoucherResult<Nothing>() {

        /** The server answered with an error status and the errors of its body. */
        data class HttpFailure(val code: Int, val apiErrors: List<ApiError>) : Failure() {
            val statusCode: Int get() = code
        }

        /** The server could not be reached, or the connection broke. */
        data class ConnectivityError(val throwable: Throwable) : Failure() {
            val exception: Throwable get() = throwable
        }

        /** Any other failure, such as a body that could not be read. */
        data class UnknownError(val throwable: Throwable) : Failure() {
            val exception: Throwable get() = throwable
        }
    }
}
