package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** A station, with the ids of the virtual stations it stands for. */
data class ApiStation(
    val id: String,
    @Json(name = "virtual_stations_ids") val virtualStationsIds: List<String>?,
)
