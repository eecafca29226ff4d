package util

/** The block's result for both values, or null when either is null. */
inline fun <A : Any, B : Any, R> ifBothNotNull(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

/** The block's result for all three values, or null when any is null. */
inline fun <A : Any, B : Any, C : Any, R> ifAllNotNull(a: A?, b: B?, c: C?, block: (A, B, C) -> R): R? =
    if (a != null && b != null && c != null) block(a, b, c) else null
