/*
 * Describes a custom tip outside the allowed range by pairing the limit it breaks with the label
 * resource for that side.
 */
package tipping

import app.ride.status.RideStatusStrings
import payments.Money

internal sealed interface TipRangeError {
    class BelowMinimumTip(override val money: Money) : TipRangeError {
        override val labelRes: Int = RideStatusStrings.tipBelowMinimum
    }

    class AboveMaximumTip(override val money: Money) : TipRangeError {
        override val labelRes: Int = RideStatusStrings.tipAboveMaximum
    }

    val labelRes: Int
    val money: Money
}
