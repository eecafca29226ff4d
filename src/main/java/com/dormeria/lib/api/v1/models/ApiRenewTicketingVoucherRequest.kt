package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json

/** Renews a ticketing voucher, paid with the given payment method. */
data class ApiRenewTicketingVoucherRequest(
    @Json(name = "payment_method") val paymentMethod: ApiPaymentMethodRequest,
    val token: String?,
)
