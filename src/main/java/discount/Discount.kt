/*
 * Holds one of the user's discounts as plain values: where it came from, how its amount is
 * counted, and how its validity is limited. Every amount and limit field is nullable, and nothing
 * here ties which of them are set to the chosen types.
 */
package discount

import kotlinx.datetime.Instant
import payments.Money

/**
 * A personal discount of the user: what it takes off and what limits it.
 */
data class Discount(
    val name: String,
    val origin: Origin,
    val amountType: AmountType,
    val relativeAmount: Double?,
    val absoluteAmount: Money?,
    val fixedPerPassengerAmount: Money?,
    val fixedPerRideAmount: Money?,
    val validityType: ValidityType,
    val validUntil: Instant?,
    val usages: Int?,
    val maximumUsages: Int?,
) {

    enum class Origin {
        PURCHASED,
        REFERRAL,
        OPERATOR_ASSIGNED,
    }

    /**
     * A when over this enum must also cover UNSUPPORTED, which ValidityType has too.
     */
    enum class AmountType {
        RELATIVE,
        FIXED_PER_PASSENGER,
        ABSOLUTE,
        FIXED_PER_RIDE,
        UNSUPPORTED,
    }

    enum class ValidityType {
        UNSUPPORTED,
        USAGE,
        TIME,
        USAGE_AND_TIME,
    }
}
