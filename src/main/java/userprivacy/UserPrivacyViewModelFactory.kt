/*
 * Supplies ViewModels by building a user privacy Dagger component from four global holders and
 * returning its viewModelComponent, cast to the requested type.
 */
package userprivacy

import account.AccountModule
import app.AppComponentHolder
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import network.NetworkComponentHolder
import privacy.PrivacyModule

/**
 * A singleton object shares one factory, but each create call builds a new component.
 */
internal object UserPrivacyViewModelFactory : ViewModelProvider.Factory {

    /**
     * modelClass is ignored, and the generic cast is erased at runtime, so the type is checked
     * only where the caller uses the result.
     */
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        DaggerUserPrivacyComponent.builder()
            .appModule(AppComponentHolder.get())
            .networkModule(NetworkComponentHolder.get())
            .accountModule(AccountModule.get())
            .privacyModule(PrivacyModule.get())
            .build()
            .viewModelComponent() as T
}
