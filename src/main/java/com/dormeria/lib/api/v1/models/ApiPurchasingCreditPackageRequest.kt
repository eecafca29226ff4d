package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** Buys the offered credit package of [creditsAmount] credits for [priceAmount]. */
data class ApiPurchasingCreditPackageRequest(
    @Json(name = "credits_amount") val creditsAmount: Int,
    @Json(name = "price_amount") val priceAmount: Int,
    @Json(name = "payment_method") val paymentMethod: ApiPaymentMethodRequest,
    val token: String?,
)
