package outcome

/** The body of a successful purchase call. */
data class PurchaseSuccess<out T>(val value: T)
