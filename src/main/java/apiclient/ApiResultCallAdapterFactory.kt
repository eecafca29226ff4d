/*
 * Turns every backend call into a call whose outcome is a value. Retrofit asks get() about each
 * service method's return type; for a VoucherResult or ActionResult it picks one ResultKind, which
 * shapes the result, and builds a ResultCallAdapter whose response type is what the converter
 * decodes. adapt wraps the real call in a ResultCall, which passes each response or exception
 * through resultOf and answers with Response.success of that result. Error bodies are read with
 * one Moshi adapter, and an unreadable body counts as having no errors.
 */
package apiclient

import com.dormeria.lib.api.v1.models.ApiError
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import errors.OperationError
import okhttp3.Request
import okio.Timeout
import outcome.PurchaseOutcome
import outcome.PurchaseSuccess
import result.ActionResult
import results.VoucherResult
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets a backend call return its result as a value: a [VoucherResult], or an [ActionResult]
 * whose error is a [PurchaseOutcome] or an [OperationError]. An error response, a connection
 * failure and any other failure each become a failed result; the call itself never fails.
 */
internal class ApiResultCallAdapterFactory(moshi: Moshi) : CallAdapter.Factory() {

    /**
     * Built once and shared by every ResultCallAdapter to read error bodies.
     */
    private val errorBodyAdapter = moshi.adapter(ErrorBody::class.java)

    /**
     * A suspend method is seen here as Call of its declared return type; returning null leaves any
     * other type to Retrofit's other adapters. Example:
     * Call<VoucherResult<List<ApiPaymentMethodResponse>>> gives valueType
     * List<ApiPaymentMethodResponse>, the type the body is decoded to.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType) as? ParameterizedType ?: return null
        val valueType = getParameterUpperBound(0, resultType)
        return when (getRawType(resultType)) {
            VoucherResult::class.java -> ResultCallAdapter(valueType, VoucherResults)
            // For an ActionResult the error type picks the kind. With PurchaseOutcome the value is
            // PurchaseSuccess<X>, so the body is decoded as X, e.g. ApiRideResponse, and
            // PurchaseResults wraps it again; the cast needs the value type to have a type
            // argument.
            ActionResult::class.java -> when (getRawType(getParameterUpperBound(1, resultType))) {
                PurchaseOutcome::class.java ->
                    ResultCallAdapter(getParameterUpperBound(0, valueType as ParameterizedType), PurchaseResults)
                // With OperationError the value type is the body itself, e.g. Int for
                // fetchVersion's bare JSON number.
                OperationError::class.java -> ResultCallAdapter(valueType, OperationResults)
                else -> null
            }
            else -> null
        }
    }

    /** The body of an error response. */
    private class ErrorBody(val errors: List<ApiError> = emptyList())

    /** Builds one kind of result from the outcome of a call. */
    private interface ResultKind {
        fun success(value: Any): Any
        fun httpFailure(code: Int, errors: List<ApiError>, intercepted: Boolean): Any
        fun connectivityError(throwable: IOException): Any
        fun unknownError(throwable: Throwable): Any
    }

    private object VoucherResults : ResultKind {
        override fun success(value: Any) = VoucherResult.Success(value)
        override fun httpFailure(code: Int, errors: List<ApiError>, intercepted: Boolean) =
            VoucherResult.Failure.HttpFailure(code, errors)
        override fun connectivityError(throwable: IOException) = VoucherResult.Failure.ConnectivityError(throwable)
        override fun unknownError(throwable: Throwable) = VoucherResult.Failure.UnknownError(throwable)
    }

    /**
     * An intercepted failure keeps its own type so that logError only warns about it.
     */
    private object PurchaseResults : ResultKind {
        override fun success(value: Any) = ActionResult.Success(PurchaseSuccess(value))
        override fun httpFailure(code: Int, errors: List<ApiError>, intercepted: Boolean) = ActionResult.Failure(
            if (intercepted) PurchaseOutcome.ApiFailure.Intercepted(code, errors)
            else PurchaseOutcome.ApiFailure.ApiError(code, errors)
        )
        override fun connectivityError(throwable: IOException) =
            ActionResult.Failure(PurchaseOutcome.ConnectivityError(throwable))
        override fun unknownError(throwable: Throwable) = ActionResult.Failure(PurchaseOutcome.UnexpectedError(throwable))
    }

    private object OperationResults : ResultKind {
        override fun success(value: Any) = ActionResult.Success(value)
        /**
         * Only the first error is kept; a failure whose body gave no errors ends like an unknown
         * error.
         */
        override fun httpFailure(code: Int, errors: List<ApiError>, intercepted: Boolean) =
            errors.firstOrNull()?.let { OperationError.Outcome.apiFailure(it) }
                ?: OperationError.Outcome.unexpectedFailure()
        override fun connectivityError(throwable: IOException) = OperationError.Outcome.connectivityError()
        override fun unknownError(throwable: Throwable) = OperationError.Outcome.unexpectedFailure()
    }

    /**
     * Inner so that errorsOf can use the factory's errorBodyAdapter.
     */
    private inner class ResultCallAdapter(
        private val bodyType: Type,
        private val kind: ResultKind,
    ) : CallAdapter<Any, Call<Any>> {

        override fun responseType(): Type = bodyType

        override fun adapt(call: Call<Any>): Call<Any> = ResultCall(call, this)

        /**
         * A non-2xx status is checked first and always becomes kind.httpFailure, whatever the body
         * holds.
         */
        fun resultOf(response: Response<Any>): Any {
            if (!response.isSuccessful) {
                val raw = response.raw()
                // A response that neither the network nor a cache gave was made by an interceptor.
                val intercepted = raw.networkResponse == null && raw.cacheResponse == null
                return kind.httpFailure(response.code(), errorsOf(response), intercepted)
            }
            // A 204 or 205 response has no body, which a call without a result value expects.
            val body = response.body() ?: if (bodyType == Unit::class.java) Unit else {
                // A missing body for any other type, e.g. a 204 answering getRide, becomes an
                // unknown error rather than a success holding null.
                return kind.unknownError(IllegalStateException("HTTP ${response.code()} without a body"))
            }
            return kind.success(body)
        }

        /**
         * Moshi's JsonEncodingException is an IOException, so it is excluded to keep malformed
         * JSON out of connectivity errors; a timeout still counts as connectivity.
         */
        fun resultOf(throwable: Throwable): Any =
            if (throwable is IOException && throwable !is JsonEncodingException) kind.connectivityError(throwable)
            else kind.unknownError(throwable)

        private fun errorsOf(response: Response<Any>): List<ApiError> {
            val body = response.errorBody() ?: return emptyList()
            return try {
                body.source().use { errorBodyAdapter.fromJson(it)?.errors.orEmpty() }
            } catch (e: IOException) {
                // Unreadable or wrongly shaped error JSON gives no errors, so the failure is still
                // reported with its status code.
                emptyList()
            } catch (e: RuntimeException) {
                emptyList()
            }
        }
    }

    /** Runs the backend call and answers every outcome with a successful response of its result. */
    private class ResultCall(
        private val delegate: Call<Any>,
        private val adapter: ResultCallAdapter,
    ) : Call<Any> {

        /**
         * Both callbacks answer with onResponse, so a suspend call resumes with the result and
         * does not throw for a failed request.
         */
        override fun enqueue(callback: Callback<Any>) {
            delegate.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    callback.onResponse(this@ResultCall, Response.success(adapter.resultOf(response)))
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    callback.onResponse(this@ResultCall, Response.success(adapter.resultOf(t)))
                }
            })
        }

        /**
         * Only IOException and RuntimeException, from the request or from resultOf, become
         * results; an Error still propagates.
         */
        override fun execute(): Response<Any> {
            val result = try {
                adapter.resultOf(delegate.execute())
            } catch (e: IOException) {
                adapter.resultOf(e)
            } catch (e: RuntimeException) {
                adapter.resultOf(e)
            }
            return Response.success(result)
        }

        /**
         * The copy gets a fresh delegate but shares the adapter, which holds no per-call state.
         */
        override fun clone(): Call<Any> = ResultCall(delegate.clone(), adapter)

        /**
         * State, cancellation, request and timeout all go to the delegate, so cancel stops the
         * real request.
         */
        override fun isExecuted(): Boolean = delegate.isExecuted

        override fun cancel() = delegate.cancel()

        override fun isCanceled(): Boolean = delegate.isCanceled

        override fun request(): Request = delegate.request()

        override fun timeout(): Timeout = delegate.timeout()
    }
}
