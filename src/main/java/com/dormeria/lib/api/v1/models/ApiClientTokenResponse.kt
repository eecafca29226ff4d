package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** The client token that the PayPal client is set up with. */
data class ApiClientTokenResponse(
    @Json(name = "client_token") val clientToken: String,
) {
    fun a(): String = clientToken
}
