package errors

import app.resources.CommonStrings
import com.dormeria.lib.api.v1.models.ApiError
import message.ErrorMessage
import result.ActionResult
import result.failure
import result.success

/**
 * Why an operation failed: a failure with its message, a failure that carries nothing, or no
 * connection to the server.
 */
sealed class OperationError {

    /** The message to show, when the error carries one. */
    open val message: ErrorMessage? get() = null

    /** The error the server answered with, when there is one. */
    open val apiError: ApiError? get() = null

    /** The message, or else the app's text for a lost connection or for any other failure. */
    val nonLocalizedDescription: ErrorMessage
        get() = message ?: ErrorMessage.fromRes(if (this == Connectivity) CommonStrings.connectivityError else CommonStrings.unknownError)

    open class Failure(
        override val message: ErrorMessage? = null,
        override val apiError: ApiError? = null,
    ) : OperationError()

    /** Checking whether the user has an account failed. */
    data object AccountCheckFailed : Failure()

    data object UnitOutcome : OperationError()

    data object Connectivity : OperationError()

    /** The failed results of operations, each with its error. */
    object Outcome {

        fun withMessage(message: ErrorMessage): ActionResult<Nothing, OperationError> = failed(message)

        fun clientTokenFailed(): ActionResult<Nothing, OperationError> = failure(Failure())

        fun paymentMethodFailed(): ActionResult<Nothing, OperationError> = failure(Failure())

        fun connectivityError(): ActionResult<Nothing, OperationError> = failure(Connectivity)

        /** An API error's message is shown through [ErrorMessage.fromKey]. */
        fun apiFailure(apiError: ApiError): ActionResult<Nothing, OperationError> =
            failure(Failure(apiError.message?.let { ErrorMessage.fromKey(it) }, apiError))

        fun unexpectedFailure(): ActionResult<Nothing, OperationError> = unknown()
    }

    companion object {

        fun failed(message: ErrorMessage): ActionResult<Nothing, OperationError> = failure(Failure(message))

        fun unknown(): ActionResult<Nothing, OperationError> = failure(UnitOutcome)

        /** Nothing went wrong and there is no value: a success with [Unit]. */
        fun none(): ActionResult<Unit, Nothing> = success(Unit)
    }
}
