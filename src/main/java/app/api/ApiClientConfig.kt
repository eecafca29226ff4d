/*
 * Holds the API base URL and client credentials, and builds new RequestHeaders for each call, with
 * API version "1", a random request id and the given locale as a language tag.
 */
package app.api

import apiclient.RequestHeaders
import java.util.Locale
import java.util.UUID

class ApiClientConfig(
    val baseUrl: String,
    private val clientIdentifier: String,
    private val clientSecret: String,
    private val clientVersion: String
) {

    fun createRequestHeaders(locale: Locale) =
        RequestHeaders(
            apiVersion = "1",
            clientIdentifier = clientIdentifier,
            clientSecret = clientSecret,
            clientVersion = clientVersion,
            xRequestId = UUID.randomUUID().toString(),
            acceptLanguage = locale.toLanguageTag()
        )
}
