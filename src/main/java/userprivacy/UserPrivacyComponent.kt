/*
 * Builds the privacy view model by injection: the builder takes the app and network components it
 * depends on and the account and privacy modules, and viewModelComponent() returns a
 * UserPrivacyViewModel with its repository, relay and account state injected.
 */
package userprivacy

import account.AccountModule
import app.AppComponent
import dagger.Component
import network.NetworkComponent

/** Makes the [UserPrivacyViewModel]; Dagger generates DaggerUserPrivacyComponent from it. */
@Component(dependencies = [AppComponent::class, NetworkComponent::class], modules = [AccountModule::class, PrivacyDependencies::class])
interface UserPrivacyComponent {

    fun viewModelComponent(): UserPrivacyViewModel

    @Component.Builder
    interface Builder {

        fun appModule(appComponent: AppComponent): Builder

        fun networkModule(networkComponent: NetworkComponent): Builder

        fun accountModule(module: AccountModule): Builder

        fun privacyModule(module: PrivacyDependencies): Builder

        fun build(): UserPrivacyComponent
    }
}
