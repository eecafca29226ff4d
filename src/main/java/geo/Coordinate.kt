package geo

/** A position on the earth, in degrees. */
data class Coordinate(val latitude: Double, val longitude: Double)
