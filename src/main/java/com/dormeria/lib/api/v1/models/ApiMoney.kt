package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** An amount in minor units of a currency. */
data class ApiMoney(
    val amount: Int,
    @Json(name = "currency_code") val currencyCode: String,
) {
    fun a(): Int = amount

    fun b(): String = currencyCode
}
