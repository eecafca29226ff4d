package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** A tip of [amount] minor units for a ride. */
data class ApiCreateTipRequest(
    val amount: Int,
    @Json(name = "payment_method") val paymentMethod: ApiPaymentMethodRequest,
    val token: String?,
)
