package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** Pays [amount] minor units for the failed payments of [failedPaymentIds]. */
data class ApiFailedPaymentsPurchaseRequest(
    val amount: Int,
    @Json(name = "failed_payment_ids") val failedPaymentIds: List<String>,
    @Json(name = "payment_method") val paymentMethod: ApiPaymentMethodRequest,
)
