package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** A payment of failed payments; a client secret means the user still has to authenticate it. */
data class ApiFailedPaymentsPurchaseResponse(
    @Json(name = "client_secret") val clientSecret: String?,
)
