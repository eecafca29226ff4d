package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/**
 * A payment method stored for the user. Cards carry their expiry; stored methods carry an id.
 */
data class ApiPaymentMethodResponse(
    val id: String?,
    @Json(name = "payment_method_type") val paymentMethodType: String,
    val description: String?,
    @Json(name = "expiration_month") val expirationMonth: Int?,
    @Json(name = "expiration_year") val expirationYear: Int?,
)
