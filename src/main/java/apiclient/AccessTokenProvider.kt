package apiclient

/** Gives the user's access token for the backend. */
interface AccessTokenProvider {

    /** The token to authorize requests with, or null when the user is not signed in. */
    fun accessToken(): String?
}
