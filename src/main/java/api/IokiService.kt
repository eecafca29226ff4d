package api

import com.dormeria.lib.api.v1.models.ApiBookingRequest
import com.dormeria.lib.api.v1.models.ApiClientTokenResponse
import com.dormeria.lib.api.v1.models.ApiCreateTipRequest
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import com.dormeria.lib.api.v1.models.ApiPaypalPaymentMethodRequest
import com.dormeria.lib.api.v1.models.ApiPurchaseTicketingProductRequest
import com.dormeria.lib.api.v1.models.ApiPurchasingCreditPackageRequest
import com.dormeria.lib.api.v1.models.ApiRenewTicketingVoucherRequest
import com.dormeria.lib.api.v1.models.ApiRidePurchaseRequest
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import com.dormeria.lib.api.v1.models.ApiWelsaVikPurchaseRequest
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse
import errors.OperationError
import outcome.PurchaseOutcome
import outcome.PurchaseSuccess
import result.ActionResult
import results.VoucherResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The backend's calls, relative to the API's base URL. A call gives its failure as a value and
 * does not throw.
 */
@JvmSuppressWildcards
interface IokiService {

    @GET("paypal/client_token")
    suspend fun fetchClientToken(): VoucherResult<ApiClientTokenResponse>

    @POST("service_credits/purchases")
    suspend fun purchaseCreditPackage(
        @Body request: ApiPurchasingCreditPackageRequest,
    ): VoucherResult<Unit>

    @POST("rides/{rideId}/ticketing_products/purchases")
    suspend fun purchaseProduct(
        @Path("rideId") rideId: String,
        @Body request: ApiPurchaseTicketingProductRequest,
    ): VoucherResult<ApiTicketingVoucherResponse>

    @POST("rides/{rideId}/tips")
    suspend fun createTip(
        @Path("rideId") rideId: String,
        @Body request: ApiCreateTipRequest,
    ): VoucherResult<Unit>

    @POST("ticketing_vouchers/{voucherId}/renewals")
    suspend fun renewVoucher(
        @Path("voucherId") voucherId: String,
        @Body request: ApiRenewTicketingVoucherRequest,
    ): VoucherResult<ApiTicketingVoucherResponse>

    /** The owner's current version, a bare JSON number. */
    @GET("owners/{ownerId}/version")
    suspend fun fetchVersion(@Path("ownerId") ownerId: String): ActionResult<Int, OperationError>

    /** Answers 409 when the request's version is not the owner's current one. */
    @POST("owners/{ownerId}/bookings")
    suspend fun createBooking(
        @Path("ownerId") ownerId: String,
        @Body request: ApiBookingRequest,
    ): VoucherResult<Unit>

    @POST("welsa_viks/purchases")
    suspend fun scheduleAt(
        @Body request: ApiWelsaVikPurchaseRequest,
    ): ActionResult<PurchaseSuccess<ApiWelsaVikResponse>, PurchaseOutcome>

    @POST("rides/{rideId}/purchases")
    suspend fun purchaseRide(
        @Path("rideId") rideId: String,
        @Body request: ApiRidePurchaseRequest,
    ): ActionResult<PurchaseSuccess<ApiRideResponse>, PurchaseOutcome>

    /** The payment methods stored for the user. */
    @GET("payment_methods")
    suspend fun getPaymentMethods(): VoucherResult<List<ApiPaymentMethodResponse>>

    @DELETE("payment_methods/{paymentMethodId}")
    suspend fun deletePaymentMethod(
        @Path("paymentMethodId") paymentMethodId: String,
    ): VoucherResult<Unit>

    @POST("payment_methods/paypal")
    suspend fun createPaypalPaymentMethod(
        @Body request: ApiPaypalPaymentMethodRequest,
    ): VoucherResult<ApiPaymentMethodResponse>
}
