package outcome

/**
 * How a purchase call failed.
 */
sealed class PurchaseOutcome {

    /** An error response, with its status and the errors of its body. */
    sealed class ApiFailure : PurchaseOutcome() {
        abstract val code: Int
        abstract val errors: List<com.dormeria.lib.api.v1.models.ApiError>

        /** The server answered with an error. */
        data class ApiError(
            override val code: Int,
            override val errors: List<com.dormeria.lib.api.v1.models.ApiError>,
        ) : ApiFailure()

        /** One of the client's interceptors answered the call before it reached the server. */
        data class Intercepted(
            override val code: Int,
            override val errors: List<com.dormeria.lib.api.v1.models.ApiError>,
        ) : ApiFailure()
    }

    /** The server could not be reached, or the connection broke. */
    data class ConnectivityError(val throwable: Throwable) : PurchaseOutcome()

    /** Any other failure, such as a body that could not be read. */
    data class UnexpectedError(val throwable: Throwable) : PurchaseOutcome()
}
