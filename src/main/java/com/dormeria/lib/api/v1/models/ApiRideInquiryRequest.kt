/*
 * Describes the body of a ride inquiry, whose JSON adapter Moshi generates, with snake_case keys
 * mapped by the Json annotations.
 */
package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.Instant

/** Asks whether a product can take the passengers from [origin] to [destination]. */
@JsonClass(generateAdapter = true)
data class ApiRideInquiryRequest(
    @Json(name = "product_id") val productId: String,
    val origin: Location,
    val destination: Location,
    val passengers: List<ApiPassengerSelectionRequest>?,
) {

    /**
     * Every field is nullable, so a location may carry only a time and leave its place fields
     * null, as ClockSource's inquiries do.
     */
    @JsonClass(generateAdapter = true)
    data class Location(
        val lat: Double?,
        val lng: Double?,
        @Json(name = "location_name") val locationName: String?,
        @Json(name = "street_name") val streetName: String?,
        @Json(name = "street_number") val streetNumber: String?,
        @Json(name = "postal_code") val postalCode: String?,
        val city: String?,
        val county: String?,
        val country: String?,
        val time: Instant?,
        @Json(name = "station_id") val stationId: String?,
    )
}
