package com.dormeria.lib.api.v1.models

import com.squareup.moshi.Json
import java.time.Instant

/**
 * A personal discount of the user. Its values are read through the one-letter getters.
 */
class ApiWelsaVikResponse(
    @Json(name = "absolute_amount") private val absoluteAmount: ApiMoney?,
    private val origin: a_2,
    @Json(name = "amount_type") private val amountType: b_2,
    @Json(name = "fixed_per_passenger_amount") private val fixedPerPassengerAmount: ApiMoney?,
    @Json(name = "fixed_per_ride_amount") private val fixedPerRideAmount: ApiMoney?,
    @Json(name = "maximum_usages") private val maximumUsages: Int?,
    @Json(name = "relative_amount") private val relativeAmount: Double?,
    private val name: String,
    private val usages: Int?,
    @Json(name = "valid_until") private val validUntil: Instant?,
    @Json(name = "validity_type") private val validityType: c_2,
) {
    fun a(): ApiMoney? = absoluteAmount

    fun b(): a_2 = origin

    fun d(): b_2 = amountType

    fun e(): ApiMoney? = fixedPerPassengerAmount

    fun f(): ApiMoney? = fixedPerRideAmount

    fun h(): Int? = maximumUsages

    fun j(): Double? = relativeAmount

    fun k(): String = name

    fun l(): Int? = usages

    fun n(): Instant? = validUntil

    fun o(): c_2 = validityType

    /** How the user got the discount. */
    enum class a_2 {
        PURCHASED,
        REFERRAL,
        OPERATOR_ASSIGNED,
    }

    /** Which amount the discount takes off. */
    enum class b_2 {
        RELATIVE,
        FIXED_PER_PASSENGER,
        ABSOLUTE,
        FIXED_PER_RIDE,
        UNSUPPORTED,
    }

    /** What limits the discount: its uses, its time, or both. */
    enum class c_2 {
        UNSUPPORTED,
        USAGE,
        TIME,
        USAGE_AND_TIME,
    }
}
