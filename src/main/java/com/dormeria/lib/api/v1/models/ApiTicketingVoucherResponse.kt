package com.dormeria.lib.api.v1.models

/** A ticketing voucher: its code and how far it has got. */
data class ApiTicketingVoucherResponse(
    val voucher: String?,
    val status: Status,
) {
    fun a(): String? = voucher

    enum class Status {
        UNSUPPORTED,
        INITIATED,
        ISSUED,
        REDEEMED,
        CANCELLED,
    }
}
