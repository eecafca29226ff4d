/*
 * Ignores modelClass: every request gets a new PersonalDiscountsViewModel built from the payment
 * core component's instance and a Time from Time.create(). The cast to T is not checked here, so a
 * request for another type fails only where the caller uses the result.
 */
package welsavik

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.payment.PaymentCoreComponent
import app.time.Time
import discounts.GetAvailablePersonalDiscountsAction

/** Makes the [PersonalDiscountsViewModel] from the app's payment objects and time. */
object PersonalDiscountsViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val payments = PaymentCoreComponent.instance
        val time = Time.create()
        return PersonalDiscountsViewModel(
            GetAvailablePersonalDiscountsAction(payments.iokiService()),
            payments.formatMoneyAction(),
            payments.purchaseWelsaVik,
            time.dateFormatter(),
            time.timeProvider(),
        ) as T
    }
}
