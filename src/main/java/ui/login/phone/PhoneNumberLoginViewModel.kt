package ui.login.phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import apiclient.SessionProvider
import com.dormeria.lib.api.v1.models.ApiRequestTokenRequest
import com.dormeria.lib.api.v1.models.ApiRequestTokenResponse
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import message.ErrorMessage
import results.VoucherResult
import user.UserData
import user.UserState
import java.util.Optional

/** Where the links of the login screen lead. */
class LoginLinks(val privacyPolicy: String, val termsOfService: String, val imprint: String)

/**
 * Signs the user in with a phone number: once the number is valid and the terms are accepted, a
 * captcha is solved and its solution sent with the number for the access token.
 */
class PhoneNumberLoginViewModel(
    private val session: SessionProvider,
    private val userData: UserData,
    private val links: LoginLinks,
    /** The backend's name, when it is not the default one. */
    val environmentName: Optional<String>,
    private val failureMessage: ErrorMessage,
) : ViewModel() {

    private val phoneNumber = MutableStateFlow("")
    private val loading = MutableStateFlow(false)
    private val externalLogins = Channel<ApiRequestTokenResponse>(Channel.BUFFERED)
    private val errors = Channel<ErrorMessage>(Channel.BUFFERED)
    private val invalidNumbers = Channel<Unit>(Channel.CONFLATED)
    private val urls = Channel<String>(Channel.BUFFERED)
    private val captchas = Channel<String>(Channel.CONFLATED)

    val openExternalLogin: Flow<ApiRequestTokenResponse> = externalLogins.receiveAsFlow()
    val isLoading: StateFlow<Boolean> = loading
    val isNumberInputEnabled: Flow<Boolean> = loading.map { !it }
    val isContinueEnabled: StateFlow<Boolean> = combine(phoneNumber, loading) { number, loading -> !loading && number.isValidNumber() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val errorMessage: Flow<ErrorMessage> = errors.receiveAsFlow()
    val invalidNumberError: Flow<Unit> = invalidNumbers.receiveAsFlow()
    val openUrl: Flow<String> = urls.receiveAsFlow()

    /** The phone number that a captcha is to be solved for. */
    val captcha: Flow<String> = captchas.receiveAsFlow()

    /** The consent that the user still has to give before signing in: the terms of service. */
    val pendingConsent: UserState? get() = userData.state.value.takeIf { it == UserState.TermsOfService }

    fun onPhoneNumberChanged(number: String) {
        phoneNumber.value = number.filterNot { it.isWhitespace() || it == '-' }
        if (phoneNumber.value.isNotEmpty() && !phoneNumber.value.isValidNumber()) invalidNumbers.trySend(Unit)
    }

    fun onConsentResult(status: ConsentStatus) {
        if (status == ConsentStatus.APPROVED) userData.acceptTerms()
        loading.value = true
        captchas.trySend(phoneNumber.value)
    }

    /** Sends the number with the captcha's [solution]; null when the captcha was cancelled or failed. */
    fun onCaptchaSolved(solution: String?) {
        if (solution == null) {
            loading.value = false
            return
        }
        viewModelScope.launch {
            when (val result = session.requestToken(ApiRequestTokenRequest(phoneNumber.value, solution))) {
                is VoucherResult.Success -> {
                    userData.signIn(result.value.token, result.value.userId)
                    externalLogins.send(result.value)
                }
                is VoucherResult.Failure.HttpFailure ->
                    if (result.code == 422) invalidNumbers.send(Unit) else errors.send(failureMessage)
                is VoucherResult.Failure -> errors.send(failureMessage)
            }
            loading.value = false
        }
    }

    fun onPrivacyPolicyClicked() {
        urls.trySend(links.privacyPolicy)
    }

    fun onTermsOfServiceClicked() {
        urls.trySend(links.termsOfService)
    }

    fun onImprintClicked() {
        urls.trySend(links.imprint)
    }

    private fun String.isValidNumber() = matches(PHONE_NUMBER)

    private companion object {
        val PHONE_NUMBER = Regex("\\+?[0-9]{6,15}")
    }
}
