package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** One error of an API error response. */
data class ApiError(
    val code: String?,
    val message: String?,
    @Json(name = "localised_message") val localisedMessage: String? = null,
)
