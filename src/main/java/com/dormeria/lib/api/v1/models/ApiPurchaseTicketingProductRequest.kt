package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** Buys a ticketing product for a ride, with the product's options and extras. */
data class ApiPurchaseTicketingProductRequest(
    @Json(name = "product_id") val productId: String,
    val options: List<Option>,
    val extras: List<Option>,
    @Json(name = "payment_method") val paymentMethod: ApiPaymentMethodRequest,
    val token: String?,
) {

    data class Option(
        val key: String,
        val value: Any,
    )
}
