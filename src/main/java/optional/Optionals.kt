/*
 * Turns an empty Optional into null and otherwise returns its value.
 */
package optional

import java.util.Optional

fun <T : Any> Optional<T>.orNull(): T? = orElse(null)
