package app.resources

import resources.R

/** The ids of the error texts that the screens share. */
object CommonStrings {
    val connectivityError = R.string.no_connection
    val unknownError = R.string.generic_error
}
