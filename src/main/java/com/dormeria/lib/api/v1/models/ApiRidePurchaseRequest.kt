package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** Buys a ride for the selected passengers. */
data class ApiRidePurchaseRequest(
    val passengers: List<ApiPassengerSelectionRequest>,
    @Json(name = "maximum_seats_per_booker") val maximumSeatsPerBooker: Int,
    @Json(name = "maximum_seats") val maximumSeats: Int,
    @Json(name = "payment_method_token") val paymentMethodToken: String?,
    val onboarding: Boolean,
)
