package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** An access token and the user it was issued to. */
@JsonClass(generateAdapter = true)
data class ApiRequestTokenResponse(
    val id: String,
    val type: String,
    val token: String,
    @Json(name = "user_id") val userId: String,
)
