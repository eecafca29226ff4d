/*
 * Stand-in for the app's backend server (rides, bookings, purchases, payment methods, login). The
 * real one commands vehicles and takes payments, so it is not rebuilt: this is a plain HTTP server
 * on 127.0.0.1 that answers every call of api.IokiService from in-memory state, in the JSON of the
 * app's own models. Every purchase answers unpaid unless a test's own call sets [purchasesPaid].
 * The app does not start it: a test or run starts it and points the `api.baseUrl` setting at
 * [baseUrl].
 */
package standin

import com.dormeria.lib.api.v1.models.ApiBookingRequest
import com.dormeria.lib.api.v1.models.ApiBootstrapResponse
import com.dormeria.lib.api.v1.models.ApiClientTokenResponse
import com.dormeria.lib.api.v1.models.ApiCreateTipRequest
import com.dormeria.lib.api.v1.models.ApiError
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsPurchaseRequest
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsPurchaseResponse
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsResponse
import com.dormeria.lib.api.v1.models.ApiMoney
import com.dormeria.lib.api.v1.models.ApiOfferedCreditPackage
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import com.dormeria.lib.api.v1.models.ApiPaypalPaymentMethodRequest
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import com.dormeria.lib.api.v1.models.ApiProduct
import com.dormeria.lib.api.v1.models.ApiProvider
import com.dormeria.lib.api.v1.models.ApiPurchaseTicketingProductRequest
import com.dormeria.lib.api.v1.models.ApiPurchasingCreditPackageRequest
import com.dormeria.lib.api.v1.models.ApiRenewTicketingVoucherRequest
import com.dormeria.lib.api.v1.models.ApiRequestTokenRequest
import com.dormeria.lib.api.v1.models.ApiRequestTokenResponse
import com.dormeria.lib.api.v1.models.ApiRideInquiryRequest
import com.dormeria.lib.api.v1.models.ApiRideInquiryResponse
import com.dormeria.lib.api.v1.models.ApiRideInquiryResponse.Availability
import com.dormeria.lib.api.v1.models.ApiRideInquiryResponse.Constraints
import com.dormeria.lib.api.v1.models.ApiRidePurchaseRequest
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse.Status.ISSUED
import com.dormeria.lib.api.v1.models.ApiTipOptionsResponse
import com.dormeria.lib.api.v1.models.ApiUser
import com.dormeria.lib.api.v1.models.ApiWelsaVikPurchaseRequest
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse
import com.dormeria.lib.incidents.dagger.InstantJsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import discountapi.WelsaVikDto
import payments.Money
import paymenttypes.ProviderMethod
import paymenttypes.StripePaymentKind
import tipping.TipData
import kotlinx.datetime.toJavaLocalDateTime
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendStandIn(port: Int = 0) : AutoCloseable {

    /** Purchases are paid only once a test sets this; until then each one answers unpaid. */
    @Volatile
    var purchasesPaid = false

    /** The provider with the payment methods it allows per item type, its products and the user. */
    var bootstrap = ApiBootstrapResponse(
        provider = ApiProvider(
            ridePaymentMethods = setOf(ProviderMethod.PSP_PROVIDED, ProviderMethod.SERVICE_CREDITS),
            tipPaymentMethods = setOf(ProviderMethod.PSP_PROVIDED),
            serviceCreditsPaymentMethods = setOf(ProviderMethod.PSP_PROVIDED),
            welsaVikPaymentMethods = setOf(ProviderMethod.PSP_PROVIDED),
            ticketingProductPaymentMethods = setOf(ProviderMethod.PSP_PROVIDED),
            pspType = ApiProvider.PspType.STRIPE,
            logpayPaymentMethodTypes = null,
            stripePaymentMethodTypes = setOf(StripePaymentKind.CARD, StripePaymentKind.SEPA_DEBIT),
            features = ApiProvider.Features(isServiceCreditsEnabled = true),
        ),
        products = listOf(ApiProduct("product-1")),
        user = ApiUser(ApiProvider.Type.STRIPE),
    )
    var creditPackages = listOf(
        ApiOfferedCreditPackage(ApiMoney(1000, "EUR"), ApiMoney(1000, "EUR")),
        ApiOfferedCreditPackage(ApiMoney(2200, "EUR"), ApiMoney(2000, "EUR")),
    )
    var tipOptions = ApiTipOptionsResponse(
        TipData(Money(100, "EUR"), Money(5000, "EUR"), Money(100, "EUR"), Money(200, "EUR"), Money(500, "EUR")),
    )
    var discountTypes = listOf(
        WelsaVikDto("discount-type-1", "Monthly discount", "Cheaper rides for 30 days", Money(1990, "EUR"), null,
            WelsaVikDto.ExpiryType.RELATIVE_TO_CREATION),
    )
    var failedPayments = failedPaymentsOf(
        listOf(
            ApiFailedPaymentsResponse.Item(
                "failed-payment-1", ApiMoney(450, "EUR"), Instant.parse("2024-01-08T09:30:00Z"),
            ),
        ),
    )
    var hasLogPayAccount = false
    var privacySettings = ApiPrivacySettings(trackingAccepted = false)

    /** Rides and ticketing vouchers by id; a test seeds them, and an absent one is not found. */
    val rides: MutableMap<String, ApiRideResponse> = LinkedHashMap()
    val vouchers: MutableMap<String, ApiTicketingVoucherResponse> = LinkedHashMap()
    val paymentMethods: MutableMap<String, ApiPaymentMethodResponse> = LinkedHashMap()

    /** Each owner's booking version, 0 until its first booking. */
    val versions: MutableMap<String, Int> = HashMap()

    /** Each request received, as "METHOD path". */
    val requests: List<String> get() = received.toList()

    /** The calls, as "METHOD path", that answer 503 as if the server were down; a test's own call fills it. */
    val unavailable: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val received = CopyOnWriteArrayList<String>()
    private val userIds = HashMap<String, String>()
    private var lastId = 0

    private val moshi = Moshi.Builder().add(InstantJsonAdapter()).addLast(KotlinJsonAdapterFactory()).build()

    private class Call(val params: List<String>, val body: String)

    private class Reply(val status: Int, val body: Any? = null)

    private class Route(val method: String, val path: Regex, val answer: Call.() -> Reply)

    private val routes = listOf(
        route("GET", "bootstrap") { ok(bootstrap) },
        route("GET", "paypal/client_token") { ok(ApiClientTokenResponse("client-token-${UUID.randomUUID()}")) },
        route("POST", "access_tokens") {
            val request = body<ApiRequestTokenRequest>()
            if (!request.phoneNumber.matches(PHONE_NUMBER)) return@route error(422, "invalid_phone_number", "The phone number is not valid.")
            val userId = userIds.getOrPut(request.phoneNumber) { "user-${nextId()}" }
            val token = UUID.randomUUID().toString()
            ok(ApiRequestTokenResponse("access-token-${nextId()}", "access_token", token, userId))
        },
        route("GET", "payment_methods") { ok(paymentMethods.values.toList()) },
        route("POST", "payment_methods/paypal") {
            if (body<ApiPaypalPaymentMethodRequest>().nonce.isBlank()) return@route error(422, "invalid_nonce", "The PayPal account could not be verified.")
            val method = ApiPaymentMethodResponse("paypal-${nextId()}", "paypal", "PayPal", null, null)
            paymentMethods[method.id!!] = method
            ok(method)
        },
        route("DELETE", "payment_methods/*") { paymentMethods.remove(params[0])?.let { NO_CONTENT } ?: NOT_FOUND },
        route("GET", "logpay/account") { if (hasLogPayAccount) NO_CONTENT else NOT_FOUND },
        route("GET", "rides/*") { rides[params[0]]?.let { ok(it) } ?: NOT_FOUND },
        route("POST", "rides/*/cancellation") {
            val ride = rides[params[0]] ?: return@route NOT_FOUND
            ok(ride.copy(state = ApiRideResponse.State.CANCELLED).also { rides[params[0]] = it })
        },
        route("POST", "rides/*/purchases") {
            val ride = rides[params[0]] ?: return@route NOT_FOUND
            val seats = body<ApiRidePurchaseRequest>().passengers.sumOf { it.count }
            paid { ok(ride.copy(passengerCount = seats).also { rides[params[0]] = it }) }
        },
        route("POST", "rides/*/ticketing_products/purchases") {
            val ride = rides[params[0]] ?: return@route NOT_FOUND
            body<ApiPurchaseTicketingProductRequest>()
            paid {
                val voucher = ApiTicketingVoucherResponse("voucher-${nextId()}", ISSUED)
                vouchers[voucher.voucher!!] = voucher
                rides[params[0]] = ride.copy(ticketingVouchers = ride.ticketingVouchers + voucher)
                ok(voucher)
            }
        },
        route("POST", "rides/*/tips") {
            if (params[0] !in rides) return@route NOT_FOUND
            val amount = body<ApiCreateTipRequest>().amount
            val bounds = tipOptions.tipData
            if (amount < bounds.minimumMoney.amount || amount > (bounds.maximumMoney?.amount ?: Int.MAX_VALUE)) {
                return@route error(422, "invalid_tip_amount", "The tip is outside the allowed range.")
            }
            paid { NO_CONTENT }
        },
        route("GET", "ticketing_vouchers/*") { vouchers[params[0]]?.let { ok(it) } ?: NOT_FOUND },
        route("POST", "ticketing_vouchers/*/renewals") {
            val voucher = vouchers[params[0]] ?: return@route NOT_FOUND
            body<ApiRenewTicketingVoucherRequest>()
            paid { ok(voucher.copy(status = ISSUED).also { vouchers[params[0]] = it }) }
        },
        route("GET", "owners/*/version") { ok(versions[params[0]] ?: 0) },
        route("POST", "owners/*/bookings") {
            val version = versions[params[0]] ?: 0
            if (body<ApiBookingRequest>().version != version) return@route error(409, "version_conflict", "The booking changed in the meantime.")
            paid { versions[params[0]] = version + 1; NO_CONTENT }
        },
        route("GET", "service_credits/packages") { ok(creditPackages) },
        route("POST", "service_credits/purchases") {
            val request = body<ApiPurchasingCreditPackageRequest>()
            val offered = creditPackages.any {
                it.credits.amount == request.creditsAmount && it.totalPrice.amount == request.priceAmount
            }
            if (!offered) error(422, "unknown_credit_package", "This credit package is not on offer.") else paid { NO_CONTENT }
        },
        route("GET", "welsa_vik_types") { ok(discountTypes) },
        route("POST", "welsa_viks/purchases") {
            val request = body<ApiWelsaVikPurchaseRequest>()
            val type = discountTypes.firstOrNull { it.id == request.welsaVikTypeId } ?: return@route NOT_FOUND
            val validUntil = type.expiresAt?.takeIf { type.expiryType == WelsaVikDto.ExpiryType.FIXED_DATE }
                ?.toJavaLocalDateTime()?.toInstant(ZoneOffset.UTC)
            val validity = if (validUntil == null) ApiWelsaVikResponse.c_2.UNSUPPORTED else ApiWelsaVikResponse.c_2.TIME
            paid {
                ok(ApiWelsaVikResponse(null, ApiWelsaVikResponse.a_2.PURCHASED, ApiWelsaVikResponse.b_2.UNSUPPORTED,
                    null, null, null, null, type.title, null, validUntil, validity))
            }
        },
        route("GET", "tip_options") { ok(tipOptions) },
        route("GET", "failed_payments") { ok(failedPayments) },
        route("POST", "failed_payments/purchases") {
            val request = body<ApiFailedPaymentsPurchaseRequest>()
            val items = failedPayments.items.filter { it.id in request.failedPaymentIds }
            if (items.isEmpty() || items.size != request.failedPaymentIds.size) return@route NOT_FOUND
            if (request.amount != items.sumOf { it.amount.amount }) return@route error(422, "amount_mismatch", "The amount does not match the open payments.")
            // A client secret means the payment still waits for the user's authentication: unpaid.
            if (!purchasesPaid) return@route ok(ApiFailedPaymentsPurchaseResponse("client-secret-${nextId()}"))
            failedPayments = failedPaymentsOf(failedPayments.items - items.toSet())
            ok(ApiFailedPaymentsPurchaseResponse(null))
        },
        route("GET", "users/me/privacy_settings") { ok(privacySettings) },
        route("PUT", "users/me/privacy_settings") { privacySettings = body(); ok(privacySettings) },
        route("POST", "ride_inquiries") {
            val productId = body<ApiRideInquiryRequest>().productId
            if (bootstrap.products.none { it.id == productId }) return@route error(422, "product_unavailable", "This product is not available.")
            ok(ApiRideInquiryResponse(Availability(), Constraints(), emptyList()))
        },
    )

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/", ::handle)
        start()
    }

    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.removePrefix("/")
            val call = "${exchange.requestMethod} $path"
            received += call
            val body = exchange.requestBody.readBytes().decodeToString()
            val reply = if (call in unavailable) UNAVAILABLE else synchronized(this) {
                routes.firstNotNullOfOrNull { route ->
                    route.path.matchEntire(path)?.takeIf { route.method == exchange.requestMethod }?.let {
                        try {
                            route.answer(Call(it.groupValues.drop(1), body))
                        } catch (e: Exception) {
                            error(422, "invalid_request", "The request is not valid.")
                        }
                    }
                } ?: NOT_FOUND
            }
            val bytes = reply.body?.let { moshi.adapter(Any::class.java).serializeNulls().toJson(it).toByteArray() }
            if (bytes != null) exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
            bytes?.let { exchange.responseBody.write(it) }
        } finally {
            exchange.close()
        }
    }

    private fun route(method: String, path: String, answer: Call.() -> Reply) =
        Route(method, Regex(path.replace("*", "([^/]+)")), answer)

    private inline fun <reified T> Call.body(): T = moshi.adapter(T::class.java).fromJson(body)!!

    private inline fun paid(answer: () -> Reply) = if (purchasesPaid) answer() else error(402, "payment_required", "The payment was refused.")

    private fun nextId() = ++lastId

    private companion object {
        /** The client's rule for a valid phone number. */
        val PHONE_NUMBER = Regex("\\+?[0-9]{6,15}")
        val NO_CONTENT = Reply(204)
        val NOT_FOUND = error(404, "not_found", "Not found.")

        fun ok(body: Any) = Reply(200, body)

        val UNAVAILABLE = error(503, "unavailable", "The service is unavailable. Please try again later.")

        /** An error status with the API's error body: its code and a readable message. */
        fun error(status: Int, code: String, message: String) =
            Reply(status, mapOf("errors" to listOf(ApiError(code, message, message))))

        fun failedPaymentsOf(items: List<ApiFailedPaymentsResponse.Item>) = ApiFailedPaymentsResponse(
            ApiMoney(items.sumOf { it.amount.amount }, items.firstOrNull()?.amount?.currencyCode ?: "EUR"), items,
        )
    }
}
