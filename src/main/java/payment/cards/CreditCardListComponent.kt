/*
 * Builds the credit card list view model. The caller must pass the core and app dependencies to
 * the builder before build. The module passes the Provider to the view model as its payment method
 * stream, and the PaymentProcessor as the action that opens the add screen.
 */
package payment.cards

import app.payment.AppDependencies
import app.payment.PaymentProcessor
import app.payment.Provider
import core.CoreDependencies
import dagger.Component
import dagger.Module
import dagger.Provides

@Component(dependencies = [CoreDependencies::class, AppDependencies::class], modules = [CreditCardListModule::class])
interface CreditCardListComponent {

    fun viewModel(): CreditCardListViewModel

    @Component.Builder
    interface Builder {
        fun coreDependencies(coreDependencies: CoreDependencies): Builder

        fun appDependencies(appDependencies: AppDependencies): Builder

        fun build(): CreditCardListComponent
    }

    companion object {
        fun builder(): Builder = DaggerCreditCardListComponent.builder()
    }
}

@Module
internal object CreditCardListModule {

    @Provides
    fun viewModel(
        streamPaymentMethodsAction: Provider,
        addPaymentMethodScreenAction: PaymentProcessor,
    ): CreditCardListViewModel = CreditCardListViewModel(streamPaymentMethodsAction, addPaymentMethodScreenAction)
}
