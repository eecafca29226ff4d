package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** Books an owner's payment at the owner's current version. */
data class ApiBookingRequest(
    val version: Int,
    val currency: String,
    @Json(name = "payment_type") val paymentType: String?,
    val nonce: String?,
)
