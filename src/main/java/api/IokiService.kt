package api

import com.dormeria.lib.api.v1.models.ApiBookingRequest
import com.dormeria.lib.api.v1.models.ApiBootstrapResponse
import com.dormeria.lib.api.v1.models.ApiClientTokenResponse
import com.dormeria.lib.api.v1.models.ApiCreateTipRequest
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsPurchaseRequest
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsPurchaseResponse
import com.dormeria.lib.api.v1.models.ApiFailedPaymentsResponse
import com.dormeria.lib.api.v1.models.ApiOfferedCreditPackage
import com.dormeria.lib.api.v1.models.ApiPaymentMethodResponse
import com.dormeria.lib.api.v1.models.ApiPaypalPaymentMethodRequest
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import com.dormeria.lib.api.v1.models.ApiPurchaseTicketingProductRequest
import com.dormeria.lib.api.v1.models.ApiPurchasingCreditPackageRequest
import com.dormeria.lib.api.v1.models.ApiRenewTicketingVoucherRequest
import com.dormeria.lib.api.v1.models.ApiRequestTokenRequest
import com.dormeria.lib.api.v1.models.ApiRequestTokenResponse
import com.dormeria.lib.api.v1.models.ApiRideInquiryRequest
import com.dormeria.lib.api.v1.models.ApiRideInquiryResponse
import com.dormeria.lib.api.v1.models.ApiRidePurchaseRequest
import com.dormeria.lib.api.v1.models.ApiRideResponse
import com.dormeria.lib.api.v1.models.ApiTicketingVoucherResponse
import com.dormeria.lib.api.v1.models.ApiTipOptionsResponse
import com.dormeria.lib.api.v1.models.ApiWelsaVikPurchaseRequest
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse
import discountapi.WelsaVikDto
import errors.OperationError
import outcome.PurchaseOutcome
import outcome.PurchaseSuccess
import result.ActionResult
import results.VoucherResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The backend's calls, relative to the API's base URL. A call gives its failure as a value and
 * does not throw.
 */
@JvmSuppressWildcards
interface IokiService {

    @GET("bootstrap")
    suspend fun getBootstrap(): VoucherResult<ApiBootstrapResponse>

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

    /** Answers 404 when the user has no LogPay account yet. */
    @GET("logpay/account")
    suspend fun fetchLogPayAccount(): VoucherResult<Unit>

    /** The user's failed payments that are still owed. */
    @GET("failed_payments")
    suspend fun getFailedPayments(): VoucherResult<ApiFailedPaymentsResponse>

    @POST("failed_payments/purchases")
    suspend fun purchaseFailedPayments(
        @Body request: ApiFailedPaymentsPurchaseRequest,
    ): ActionResult<PurchaseSuccess<ApiFailedPaymentsPurchaseResponse>, PurchaseOutcome>

    /** The credit packages on offer. */
    @GET("service_credits/packages")
    suspend fun getCreditPackages(): VoucherResult<List<ApiOfferedCreditPackage>>

    /** The personal discounts the user can buy. */
    @GET("welsa_vik_types")
    suspend fun getWelsaVikTypes(): VoucherResult<List<WelsaVikDto>>

    /** The bounds of a tip and the tips offered. */
    @GET("tip_options")
    suspend fun getTipOptions(): VoucherResult<ApiTipOptionsResponse>

    /** Signs the user in with a phone number and the code that proves it; answers 422 for an invalid number. */
    @POST("access_tokens")
    suspend fun requestToken(
        @Body request: ApiRequestTokenRequest,
    ): VoucherResult<ApiRequestTokenResponse>

    /** The ride as it stands now. */
    @GET("rides/{rideId}")
    suspend fun getRide(@Path("rideId") rideId: String): VoucherResult<ApiRideResponse>

    /** Cancels the ride; the answer is the cancelled ride. */
    @POST("rides/{rideId}/cancellation")
    suspend fun cancelRide(@Path("rideId") rideId: String): VoucherResult<ApiRideResponse>

    /** The ticketing voucher with [code] and its status. */
    @GET("ticketing_vouchers/{code}")
    suspend fun getTicketingVoucher(@Path("code") code: String): VoucherResult<ApiTicketingVoucherResponse>

    @GET("users/me/privacy_settings")
    suspend fun getPrivacySettings(): VoucherResult<ApiPrivacySettings>

    @PUT("users/me/privacy_settings")
    suspend fun updatePrivacySettings(
        @Body request: ApiPrivacySettings,
    ): VoucherResult<ApiPrivacySettings>

    /** Asks whether a product can take the passengers at the locations' times; an error answer means it cannot. */
    @POST("ride_inquiries")
    suspend fun inquireRide(
        @Body request: ApiRideInquiryRequest,
    ): VoucherResult<ApiRideInquiryResponse>
}
