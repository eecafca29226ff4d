package com.dormeria.lib.api.v1.models

/** A product of the provider, which rides name by its id. */
data class ApiProduct(
    val id: String,
    /** Its vehicles drive without a driver, and the passenger unlocks the door. */
    val autonomous: Boolean = false,
)
