/*
 * Lets Coordinate also be named Coordinates; both are the same type.
 */
package geo

typealias Coordinates = Coordinate
