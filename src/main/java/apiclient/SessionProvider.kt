package apiclient

import com.dormeria.lib.api.v1.models.ApiRequestTokenRequest
import com.dormeria.lib.api.v1.models.ApiRequestTokenResponse
import results.VoucherResult

/** The backend client as the part of the app that keeps the user's session sees it. */
interface SessionProvider {

    /** Asks for the access token of the user with the request's phone number. */
    suspend fun requestToken(request: ApiRequestTokenRequest): VoucherResult<ApiRequestTokenResponse>
}
