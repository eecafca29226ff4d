package user

import android.content.Context
import apiclient.AccessTokenProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** How far the user has come in signing in. */
enum class UserState {
    /** The terms of service are not accepted yet. */
    TermsOfService,

    /** The terms are accepted, and the user is not signed in. */
    Unauthorized,

    Authorized,
}

/** The user's settings on this device. */
class UserSettings(context: Context) {

    internal val preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    val termsAccepted: Boolean get() = preferences.getBoolean(TERMS_ACCEPTED, false)

    internal fun acceptTerms() {
        preferences.edit().putBoolean(TERMS_ACCEPTED, true).apply()
    }

    private companion object {
        const val TERMS_ACCEPTED = "terms_accepted"
    }
}

/** The signed-in user, kept on the device. Its access token authorizes the backend calls. */
class UserData(private val settings: UserSettings) : AccessTokenProvider {

    private val preferences = settings.preferences
    private val mutableState = MutableStateFlow(currentState())

    val state: StateFlow<UserState> = mutableState

    val userId: String? get() = preferences.getString(USER_ID, null)

    override fun accessToken(): String? = preferences.getString(TOKEN, null)

    fun acceptTerms() {
        settings.acceptTerms()
        mutableState.value = currentState()
    }

    fun signIn(token: String, userId: String) {
        preferences.edit().putString(TOKEN, token).putString(USER_ID, userId).apply()
        mutableState.value = currentState()
    }

    private fun currentState() = when {
        !settings.termsAccepted -> UserState.TermsOfService
        accessToken() == null -> UserState.Unauthorized
        else -> UserState.Authorized
    }

    private companion object {
        const val TOKEN = "token"
        const val USER_ID = "user_id"
    }
}
