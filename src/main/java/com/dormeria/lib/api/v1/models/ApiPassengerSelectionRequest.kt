package com.dormeria.lib.api.v1.models

/** How many passengers of one type ride. */
data class ApiPassengerSelectionRequest(
    val type: String,
    val count: Int,
)
