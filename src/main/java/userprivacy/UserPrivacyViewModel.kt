/*
 * Loads the signed-in user's privacy settings into a state flow once the account state turns
 * Authorized, and saves edits through the same repository. Both the load and each save turn a
 * failed result into an ErrorMessage and send it on a buffered channel. A successful save also
 * replaces the state and is published on the relay for any other listeners.
 */
package userprivacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.errorMessageOf
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import com.jakewharton.rxrelay3.PublishRelay
import common.R
import data.PrivacyRepository
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import message.ErrorMessage
import results.VoucherResult
import user.UserState

/** The signed-in user's privacy settings: loaded once the user is signed in, and saved on [update]; a failed load or save is told in [errors]. */
class UserPrivacyViewModel @Inject constructor(
    private val repository: PrivacyRepository,
    private val saved: PublishRelay<ApiPrivacySettings>,
    accountState: StateFlow<@JvmSuppressWildcards UserState>,
) : ViewModel() {

    private val mutableSettings = MutableStateFlow<ApiPrivacySettings?>(null)

    /** Null until the settings are loaded. */
    val settings: StateFlow<ApiPrivacySettings?> = mutableSettings

    /**
     * Buffered, so send suspends only when the buffer is full; receiveAsFlow hands each message to
     * one collector, not to every collector.
     */
    private val failures = Channel<ErrorMessage>(Channel.BUFFERED)

    /** The message of each load or save that failed. */
    val errors: Flow<ErrorMessage> = failures.receiveAsFlow()

    init {
        viewModelScope.launch {
            // Suspends until the account state is Authorized; if it never is, the load never runs,
            // and it is cancelled with viewModelScope when the view model is cleared.
            accountState.first { it == UserState.Authorized }
            when (val result = repository.settings()) {
                is VoucherResult.Success -> mutableSettings.value = result.value
                is VoucherResult.Failure -> failures.send(messageOf(result))
            }
        }
    }

    fun update(settings: ApiPrivacySettings) {
        viewModelScope.launch {
            when (val result = repository.update(settings)) {
                is VoucherResult.Success -> {
                    // The repository's returned value, not the argument, becomes the state and is
                    // published, so the state follows what was saved.
                    mutableSettings.value = result.value
                    saved.accept(result.value)
                }
                is VoucherResult.Failure -> failures.send(messageOf(result))
            }
        }
    }

    /**
     * Only an HTTP failure is passed to errorMessageOf; any other failure gets the generic error
     * text.
     */
    private fun messageOf(failure: VoucherResult.Failure): ErrorMessage =
        (failure as? VoucherResult.Failure.HttpFailure)?.let(::errorMessageOf) ?: ErrorMessage.fromRes(R.string.generic_error)
}
