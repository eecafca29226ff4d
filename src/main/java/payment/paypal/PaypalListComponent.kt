/*
 * Builds the PayPal list view model from a PaypalDependencies that the caller passes to the
 * builder. The module hands the NameFetcher, PaymentProcessor and Provider from those dependencies
 * to PayPalListViewModel in that order. It exposes the result only as a plain ViewModel.
 * ComponentProvider is the entry point to the component's builder.
 */
package payment.paypal

import androidx.lifecycle.ViewModel
import app.payment.NameFetcher
import app.payment.PaymentProcessor
import app.payment.Provider
import dagger.Component
import dagger.Module
import dagger.Provides

/** What the PayPal list screen is built from. */
interface PaypalDependencies {

    fun removePaymentMethodAction(): NameFetcher

    fun addPaymentMethodScreenAction(): PaymentProcessor

    fun streamPaymentMethodsAction(): Provider
}

@Component(dependencies = [PaypalDependencies::class], modules = [PaypalListModule::class])
interface PaypalListComponent {

    fun viewModel(): ViewModel

    @Component.Builder
    interface Builder {
        fun with(dependencies: PaypalDependencies): Builder

        fun build(): PaypalListComponent
    }
}

@Module
internal object PaypalListModule {

    @Provides
    fun viewModel(
        removePaymentMethodAction: NameFetcher,
        addPaymentMethodScreenAction: PaymentProcessor,
        streamPaymentMethodsAction: Provider,
    ): ViewModel = PayPalListViewModel(removePaymentMethodAction, addPaymentMethodScreenAction, streamPaymentMethodsAction)
}

internal object ComponentProvider {

    fun get(): PaypalListComponent.Builder = DaggerPaypalListComponent.builder()
}
