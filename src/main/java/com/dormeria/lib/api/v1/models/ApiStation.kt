package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** A station, with the ids of the virtual stations it stands for. */
data class ApiStation(
    val id: String,
    val lat: Double,
    val lng: Double,
    @Json(name = "virtual_stations_ids") val virtualStationsIds: List<String>?,
)
