package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Asks for an access token with a phone number and the code sent to it. */
@JsonClass(generateAdapter = true)
data class ApiRequestTokenRequest(
    @Json(name = "phone_number") val phoneNumber: String,
    val code: String,
)
