package places

import geo.Coordinate

/** A place that a ride can start or end at. */
sealed interface Place {
    data class Address(val coordinate: Coordinate, val name: String) : Place
}
