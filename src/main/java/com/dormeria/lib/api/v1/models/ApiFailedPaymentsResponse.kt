package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json
import java.time.Instant

/** The user's payments that failed and are still owed, and their sum. */
data class ApiFailedPaymentsResponse(
    @Json(name = "total_amount") val totalAmount: ApiMoney,
    val items: List<Item>,
) {
    data class Item(
        val id: String,
        val amount: ApiMoney,
        @Json(name = "created_at") val createdAt: Instant,
    )
}
