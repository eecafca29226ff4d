package app.ride.status

import ridestatus.R

/** String ids of the tip amount errors. */
object RideStatusStrings {
  val tipBelowMinimum = R.string.tip_below_minimum
  val tipAboveMaximum = R.string.tip_above_maximum
}
