package apiclient

/** The headers that every request to the backend carries. */
data class RequestHeaders(
    val apiVersion: String,
    val clientIdentifier: String,
    val clientSecret: String,
    val clientVersion: String,
    val xRequestId: String,
    val acceptLanguage: String,
)
