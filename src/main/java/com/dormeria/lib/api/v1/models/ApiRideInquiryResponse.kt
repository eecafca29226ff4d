package com.dormeria.lib.api.v1.models

import com.squareup.moshi.JsonClass

/**
 * The answer to a ride inquiry. The app reads none of the fields of its parts, so they hold none.
 */
@JsonClass(generateAdapter = true)
data class ApiRideInquiryResponse(
    val availability: Availability,
    val constraints: Constraints,
    val assistances: List<Assistance?>,
) {

    class Availability

    class Constraints

    class Assistance
}
