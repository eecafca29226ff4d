package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** The way a ride is offered: its hops, in order. */
data class ApiOfferedSolution(
    val hops: List<Hop>,
) {

    /** One leg of the solution, from its departure platform to its arrival platform. */
    data class Hop(
        val type: Type,
        val vehicle: ApiVehicle?,
        val details: Details?,
        @Json(name = "departure_platform") val departurePlatform: ApiLocation,
        @Json(name = "arrival_platform") val arrivalPlatform: ApiLocation,
        /** Seconds from departure to arrival. */
        @Json(name = "duration_offset") val durationOffset: Int,
    ) {
        val origin: ApiLocation get() = departurePlatform

        val destination: ApiLocation get() = arrivalPlatform

        /** The vehicles that are changed between at this hop. */
        data class Details(
            @Json(name = "take_over_vehicle_license_plate") val takeOverVehicleLicensePlate: String?,
            @Json(name = "drop_off_vehicle_license_plate") val dropOffVehicleLicensePlate: String?,
        )

        enum class Type {
            DRT,
            PUBLIC_TRANSPORT,
            WALK,
        }
    }
}
