package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** The payment method a purchase is paid with: its type and, for a stored method, its id. */
data class ApiPaymentMethodRequest(
    @Json(name = "payment_method_type") val paymentMethodType: String,
    val id: String?,
)
