package app.ride.status

import ridestatus.R

/** String ids of the itinerary titles. */
internal object StringRes {
  val offered_solution_start_with_vehicle = R.string.offered_solution_start_with_vehicle
  val offered_solution_start_with_take_and_drop_off = R.string.offered_solution_start_with_take_and_drop_off
}
