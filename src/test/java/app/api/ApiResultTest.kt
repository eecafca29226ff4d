/*
 * Tests the backend client as the app builds it: how purchase results fold into one handler per
 * kind, how failures are logged, which headers each request carries, and how a kotlinx
 * LocalDateTime becomes an Instant. Requests go to the backend from BackendTest, or an interceptor
 * answers them before they leave. The backend's purchasesPaid flag decides whether a purchase is
 * accepted.
 */
package app.api

import androidx.test.core.app.ApplicationProvider
import api.ApiService
import app.di.ContextBoundFactory
import app.main.App
import apiclient.AccessTokenProvider
import clock.ServerClock
import com.dormeria.lib.api.v1.models.ApiError
import com.dormeria.lib.api.v1.models.ApiWelsaVikPurchaseRequest
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse
import environment.Environment
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import message.ErrorMessage
import network.NetworkComponentHolder
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import outcome.PurchaseOutcome
import outcome.PurchaseSuccess
import result.ActionResult
import screen.BackendTest
import standin.BackendStandIn
import java.time.ZoneId
import java.util.Locale

/** The backend client as the app sets it up, and the folding and logging of purchase answers. */
@RunWith(RobolectricTestRunner::class)
class ApiResultTest : BackendTest() {

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val purchase = ApiWelsaVikPurchaseRequest("discount-type-1", "card", "nonce", "2024-05-01T10:00:00Z")

    /**
     * runBlocking waits for the suspending scheduleAt, so each test reads its result directly.
     */
    private fun ApiService.buy() = runBlocking { scheduleAt(purchase) }

    /**
     * Maps each result kind to a distinct value, so an assertion shows which handler ran. An API
     * error becomes its code paired with the first parsed error code.
     */
    private fun ActionResult<PurchaseSuccess<Any?>, PurchaseOutcome>.fold() = foldResult(
        onSuccess = { it },
        onApiError = { it.code to it.parseFirstErrorCode() },
        onConnectivityError = { "offline" },
        onGenericError = { "unexpected" },
        onIntercepted = { "intercepted ${it.code}" },
    )

    /** A client made as app.di.ApiClient makes it, with [interceptors] of its own. */
    private fun client(vararg interceptors: Interceptor) = ApiServiceModule().createService(
        baseUrl = backend.baseUrl,
        requestHeaders = ApiClientConfig(backend.baseUrl, "client-1", "secret-1", "2.0").createRequestHeaders(Locale.GERMANY),
        interceptors = interceptors.toSet(),
        accessTokenProvider = object : AccessTokenProvider { override fun accessToken() = "token-1" },
        timeOffsetProvider = ServerClock,
    )

    @Test
    fun paidAndUnpaidPurchasesFoldIntoTheirHandlers() {
        val api = NetworkComponentHolder.get().apiService()
        backend.purchasesPaid = false
        assertEquals(ActionResult.Failure(402 to ErrorMessage.fromKey("The payment was refused.")), api.buy().fold())
        backend.purchasesPaid = true
        val paid = api.buy().fold()
        // Reset before asserting, so the flag is off again even if the check below fails.
        backend.purchasesPaid = false
        assertTrue("$paid", (paid as ActionResult.Success).value is ApiWelsaVikResponse)
    }

    @Test
    fun connectivityInterceptedAndUnreadableAnswersReachTheirHandlers() {
        // The interceptor builds the answer itself without calling proceed, so the request never
        // reaches the backend.
        fun answering(code: Int, body: String) = client(Interceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("Stand-in")
                .body(body.toResponseBody()).build()
        })
        val intercepted = answering(403, """{"errors":[{"code":"blocked","message":"blocked"}]}""").buy()
        assertEquals(ActionResult.Failure("intercepted 403"), intercepted.fold())
        val byDefault = intercepted.foldResultValue({ it }, { "api error ${it.code}" }, { "offline" }, { "unexpected" })
        assertEquals("intercepted answers default to the API error handler", "api error 403", byDefault)
        // A 200 whose body is not JSON cannot be read and so lands in the generic handler.
        assertEquals(ActionResult.Failure("unexpected"), answering(200, "not json").buy().fold())
        // Points the environment at a backend that is already closed, so the app's own client from
        // ContextBoundFactory fails to connect and reports a connectivity error.
        Environment.choose(app, BackendStandIn().apply { close() }.baseUrl)
        assertEquals(ActionResult.Failure("offline"), ContextBoundFactory.create { app }.get()!!.apiService().buy().fold())
    }

    @Test
    fun refusedAndInterceptedAnswersAreWarningsOtherFailuresErrors() {
        val errors = listOf(ApiError("invalid", "invalid"), ApiError("taken", "taken"))
        ShadowLog.clear()
        logError(PurchaseOutcome.ApiFailure.ApiError(422, errors)) { "refused" }
        logError(PurchaseOutcome.ApiFailure.Intercepted(401, emptyList())) { "intercepted" }
        logError(PurchaseOutcome.ApiFailure.ApiError(500, emptyList())) { "failed" }
        // Each entry's priority picks one letter, so the lines show the 422 and the interception
        // logged as warnings (W) and the 500 as an error (E); only entries under this class's
        // simple name are read.
        assertEquals(
            listOf(
                "W refused | HTTP 422 with error codes=[invalid, taken]",
                "W intercepted | HTTP 401 (intercepted)",
                "E failed | HTTP 500",
            ),
            ShadowLog.getLogsForTag(javaClass.simpleName).map { "${"VDIWE"[it.type - 2]} ${it.msg}" },
        )
    }

    @Test
    fun requestsCarryTheClientHeaders() {
        var headers: okhttp3.Headers? = null
        // The interceptor records the headers as the request leaves and then passes it on
        // unchanged; getBootstrap only serves to send a request.
        runBlocking { client(Interceptor { chain -> chain.proceed(chain.request().also { headers = it.headers }) }).getBootstrap() }
        val sent = headers!!
        // The expected values come from client(): the ApiClientConfig arguments, Locale.GERMANY as
        // de-DE, and the provider's token after Bearer.
        assertEquals(listOf("1", "client-1", "secret-1", "2.0", "de-DE", "Bearer token-1"),
            listOf("X-Api-Version", "X-Client-Identifier", "X-Client-Secret", "X-Client-Version", "Accept-Language", "Authorization").map { sent[it] })
        // Checked by length only: 36 characters is the usual text form of a UUID.
        assertEquals(36, sent["X-Request-Id"]!!.length)
    }

    @Test
    fun localDateTimeBecomesTheInstantOfTheSystemZone() {
        // Includes nanoseconds, so the check also covers precision below a second.
        val local = LocalDateTime(2024, 5, 1, 10, 30, 15, 123_456_789)
        val expected = java.time.LocalDateTime.of(2024, 5, 1, 10, 30, 15, 123_456_789).atZone(ZoneId.systemDefault()).toInstant()
        assertEquals(expected, local.toInstant())
    }
}
