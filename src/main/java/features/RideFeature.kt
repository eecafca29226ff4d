/*
 * Gives KnotFeature the name RideFeature in the features package.
 */
package features

typealias RideFeature = feature.KnotFeature
