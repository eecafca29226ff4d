/*
 * Builds the phone-number login view model from shared app services and from the application's
 * string resources.
 */
package ui.login.phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.AppComponentHolder
import app.api.ServiceLocator
import environment.Environment
import login.R
import message.ErrorMessage

/** Makes the [PhoneNumberLoginViewModel] from the app's session, user and settings. */
object PhoneNumberLoginViewModelFactory : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked: whatever modelClass asks for, a PhoneNumberLoginViewModel is
     * returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The application comes from the creation extras. checkNotNull throws
        // IllegalStateException when the extras do not carry it.
        val context = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
        return PhoneNumberLoginViewModel(
            session = ServiceLocator.instance.session,
            userData = AppComponentHolder.get().userData(),
            links = LoginLinks(
                privacyPolicy = context.getString(R.string.url_privacy_policy),
                termsOfService = context.getString(R.string.url_terms_of_service),
                imprint = context.getString(R.string.url_imprint),
            ),
            environmentName = Environment.name(context),
            failureMessage = ErrorMessage.fromRes(R.string.login_failed),
        ) as T
    }
}
