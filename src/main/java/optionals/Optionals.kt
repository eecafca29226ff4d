/*
 * Destructures an Optional into its value or null, and wraps a nullable value into an Optional.
 */
package optionals

import java.util.Optional

operator fun <T : Any> Optional<T>.component1(): T? = orElse(null)

fun <T> T?.toOptional(): Optional<T & Any> = Optional.ofNullable(this)
