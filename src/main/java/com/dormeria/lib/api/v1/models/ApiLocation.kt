package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json
import java.time.Instant

/** A place of a ride, with its address, its station if any, and the times it is passed. */
data class ApiLocation(
    val id: String?,
    val lat: Double,
    val lng: Double,
    @Json(name = "location_name") val locationName: String?,
    @Json(name = "street_name") val streetName: String?,
    @Json(name = "street_number") val streetNumber: String?,
    @Json(name = "postal_code") val postalCode: String?,
    val city: String?,
    val county: String?,
    val country: String?,
    val times: List<Instant> = emptyList(),
    @Json(name = "station_id") val stationId: String?,
    val station: ApiStation?,
)
