package app.ride.model

/** A ride is shown live, or looked back on from the history. */
enum class RideMode {
    Active,
    Historical,
}
