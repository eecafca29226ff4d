package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** A ride of the passenger. */
data class ApiRideResponse(
    val id: String,
    @Json(name = "product_id") val productId: String,
    @Json(name = "offered_solution") val offeredSolution: ApiOfferedSolution?,
    val state: State = State.PLANNED,
    /** Where the passenger is picked up; its times are the pickup estimate. */
    val origin: ApiLocation? = null,
    /** Where the passenger is dropped off; its times are the dropoff estimate. */
    val destination: ApiLocation? = null,
    @Json(name = "passenger_count") val passengerCount: Int = 1,
    val price: ApiMoney? = null,
    @Json(name = "cancellation_fee") val cancellationFee: ApiMoney? = null,
    @Json(name = "payment_method") val paymentMethod: ApiPaymentMethodResponse? = null,
    @Json(name = "ticketing_vouchers") val ticketingVouchers: List<ApiTicketingVoucherResponse> = emptyList(),
    val autonomous: Autonomous? = null,
    /** The vehicle waits at the pickup and has flagged it. */
    @Json(name = "waiting_flagged") val waitingFlagged: Boolean = false,
    @Json(name = "private_road") val privateRoad: Boolean = false,
    @Json(name = "user_has_logpay_account") val userHasLogpayAccount: Boolean = false,
) {

    enum class State {
        PLANNED,
        APPROACHING,
        BOARDING,
        WAITING,
        RIDING,
        ARRIVING,
        COMPLETED,
        CANCELLED,
    }

    /** The part of a ride in a vehicle without a driver, whose door the passenger unlocks. */
    data class Autonomous(
        @Json(name = "onboarding_required") val onboardingRequired: Boolean,
        val unlock: Unlock?,
    ) {
        enum class Unlock {
            LOCKED,
            PENDING,
            QUEUED,
            IN_PROGRESS,
            UNLOCKED,
            NOT_ARRIVED,
        }
    }
}
