package ra

/**
 * Runs a request that the server rejects with a conflict (HTTP 409) when the data it was built on
 * is stale, fetching that data again before each retry.
 */
object ConflictRetrier {

    private const val MAX_ATTEMPTS = 3

    /** Thrown by an attempt that the server rejected with a conflict. */
    object Conflict : RuntimeException("Conflict")

    /**
     * Attempts with [initial]'s value, then with [refetch]'s after each conflict; after the last
     * conflicting attempt it gives [exhausted]'s result.
     */
    suspend fun <T> retryOnConflict(
        initial: suspend () -> T,
        refetch: suspend () -> T,
        attempt: suspend (T) -> T,
        exhausted: () -> T,
    ): T {
        var input = initial()
        repeat(MAX_ATTEMPTS - 1) {
            try {
                return attempt(input)
            } catch (conflict: Conflict) {
                input = refetch()
            }
        }
        return try {
            attempt(input)
        } catch (conflict: Conflict) {
            exhausted()
        }
    }
}
