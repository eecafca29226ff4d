package directions

import com.dormeria.lib.api.v1.models.ApiRequestTokenResponse
import navigation.NavDirections

/** The destinations that the login leads to. */
object LoginDirections {

    /** The login goes on outside the app's phone-number screen with the requested [token]. */
    data class ToExternalLogin(val token: ApiRequestTokenResponse) : NavDirections

    fun toExternalLogin(token: ApiRequestTokenResponse): NavDirections = ToExternalLogin(token)
}
