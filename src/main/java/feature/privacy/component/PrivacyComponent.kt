package feature.privacy.component

import app.AppComponent
import app.payment.CoreComponent
import dagger.Component
import dagger.Module
import dagger.Provides
import network.NetworkComponent
import screen.PrivacyScreen

/** Makes the privacy screen; Dagger generates DaggerPrivacyComponent from it. */
@Component(dependencies = [CoreComponent::class, AppComponent::class, NetworkComponent::class], modules = [BuyCreditsEvent::class])
interface PrivacyComponent {

    fun privacyScreen(): PrivacyScreen
}

/** Hands the information that the privacy screen shows to the component. */
@Module
class BuyCreditsEvent(private val information: PrivacyScreen.Information) {

    @Provides
    fun information(): PrivacyScreen.Information = information
}
