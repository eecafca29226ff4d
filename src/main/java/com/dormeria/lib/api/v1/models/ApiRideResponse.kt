package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** A ride of the passenger. */
data class ApiRideResponse(
    val id: String,
    @Json(name = "product_id") val productId: String,
    @Json(name = "offered_solution") val offeredSolution: ApiOfferedSolution?,
)
