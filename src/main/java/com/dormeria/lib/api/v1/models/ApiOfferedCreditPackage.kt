package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** A package of credits on offer, and its price. */
data class ApiOfferedCreditPackage(
    val credits: ApiMoney,
    @Json(name = "total_price") val totalPrice: ApiMoney,
) {
    fun a(): ApiMoney = credits

    fun b(): ApiMoney = totalPrice
}
