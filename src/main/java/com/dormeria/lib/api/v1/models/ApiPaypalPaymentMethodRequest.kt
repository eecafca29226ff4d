package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** Stores a PayPal account from a Braintree nonce and the device data collected with it. */
data class ApiPaypalPaymentMethodRequest(
    val nonce: String,
    @Json(name = "device_data") val deviceData: String,
)
