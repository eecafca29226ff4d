package resources

/** The ids of the texts that several screens show. */
object StringRes {
    val genericError = R.string.generic_error
    val noConnection = R.string.no_connection
}

typealias Strings = StringRes
