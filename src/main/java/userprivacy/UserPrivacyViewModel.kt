package userprivacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormeria.lib.api.v1.models.ApiPrivacySettings
import com.jakewharton.rxrelay3.PublishRelay
import data.PrivacyRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import results.VoucherResult
import user.UserState

/** The signed-in user's privacy settings: loaded once the user is signed in, and saved on [update]. */
class UserPrivacyViewModel @Inject constructor(
    private val repository: PrivacyRepository,
    private val saved: PublishRelay<ApiPrivacySettings>,
    accountState: StateFlow<@JvmSuppressWildcards UserState>,
) : ViewModel() {

    private val mutableSettings = MutableStateFlow<ApiPrivacySettings?>(null)

    /** Null until the settings are loaded. */
    val settings: StateFlow<ApiPrivacySettings?> = mutableSettings

    init {
        viewModelScope.launch {
            accountState.first { it == UserState.Authorized }
            (repository.settings() as? VoucherResult.Success)?.let { mutableSettings.value = it.value }
        }
    }

    fun update(settings: ApiPrivacySettings) {
        viewModelScope.launch {
            (repository.update(settings) as? VoucherResult.Success)?.let {
                mutableSettings.value = it.value
                saved.accept(it.value)
            }
        }
    }
}
