package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** A vehicle as the passenger sees it. */
data class ApiVehicle(
    @Json(name = "license_plate") val licensePlate: String,
    val manufacturer: String?,
    val model: String?,
    val color: String?,
)
