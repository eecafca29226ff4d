/*
 * Dagger wiring for the buy-credits screen. PaymentModule and MoneyFormatComponent are component
 * dependencies, and both must be set on the builder before build(). BuyCreditsModule then builds
 * the view model from what they and injectable constructors supply.
 */
package app.credits

import app.creditpackages.LoadCreditPackagesAction
import app.payment.FormatMoneyAction
import app.payment.PaymentModule
import app.payment.RangeFetcher
import dagger.Component
import dagger.Module
import dagger.Provides
import moneyformat.MoneyFormatComponent

@Component(dependencies = [PaymentModule::class, MoneyFormatComponent::class], modules = [BuyCreditsModule::class])
interface BuyCreditsComponent {

    fun viewModel(): BuyCreditsViewModel

    @Component.Builder
    interface Builder {
        fun paymentModule(paymentModule: PaymentModule): Builder

        fun moneyFormatComponent(moneyFormatComponent: MoneyFormatComponent): Builder

        fun build(): BuyCreditsComponent
    }

    companion object {
        fun builder(): Builder = DaggerBuyCreditsComponent.builder()
    }
}

@Module
internal object BuyCreditsModule {

    @Provides
    fun viewModel(
        loadCreditPackagesAction: LoadCreditPackagesAction,
        formatMoneyAction: FormatMoneyAction,
        purchaseServiceCreditsAction: RangeFetcher,
    ): BuyCreditsViewModel = CreditsViewModel(loadCreditPackagesAction, formatMoneyAction, purchaseServiceCreditsAction)
}
