package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** Buys a personal discount of a type, valid from [validFrom] (ISO-8601). */
data class ApiWelsaVikPurchaseRequest(
    @Json(name = "welsa_vik_type_id") val welsaVikTypeId: String,
    @Json(name = "payment_type") val paymentType: String?,
    val nonce: String?,
    @Json(name = "valid_from") val validFrom: String,
)
