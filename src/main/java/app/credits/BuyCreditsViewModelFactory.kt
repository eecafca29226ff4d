/*
 * Builds a component from the payment module and the money-format component and returns its view
 * model, cast unchecked to whatever class is requested.
 */
package app.credits

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.payment.PaymentModule
import moneyformat.MoneyFormatComponent

class BuyCreditsViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BuyCreditsComponent.builder()
            .paymentModule(PaymentModule.get())
            .moneyFormatComponent(MoneyFormatComponent.get())
            .build()
            .viewModel() as T
    }
}
